package unnamed;

public final class CallRequestTask extends RequestTask
{
    private String phoneNumber;
    
    /**
     * With normalize, the normalized number is used both in the tel: URI and in the error alert.
     */
    public CallRequestTask(final String name, String phoneNumber, final boolean normalize) {
        super(name, "tel:" + (normalize ? TextUtil.normalizePhone(phoneNumber) : phoneNumber));
        this.phoneNumber = (normalize ? TextUtil.normalizePhone(phoneNumber) : phoneNumber);
    }
    
    public final void onError(final Throwable t) {
        if (!Bootstrap.isIntentDevice()) {
            ScreenManager.showAlert("Info",LocalizedText.ofKeyWithArgs("Error.CallRequestNotSupported", new Object[] { this.phoneNumber }),-2, null);
        }
    }
}
