package unnamed;

public final class CallAd extends RequestTask
{
    private String phoneNumber;
    
    /**
     * When b is true, the normalized number is used both in the tel: URI and in the error alert.
     */
    public CallAd(final String s, String phoneNumber, final boolean b) {
        super(s, "tel:" + (b ? TextUtil.normalizePhone(phoneNumber) : phoneNumber));
        this.phoneNumber = (b ? TextUtil.normalizePhone(phoneNumber) : phoneNumber);
    }
    
    public final void onError(final Throwable t) {
        if (!Bootstrap.isIntentDevice()) {
            ScreenManager.showAlert("Info",LocalizedText.ofKeyWithArgs("Error.CallRequestNotSupported", new Object[] { this.phoneNumber }),-2, null);
        }
    }
}
