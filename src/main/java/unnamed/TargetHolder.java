package unnamed;

/**
 * Pairs a direction flag with an attachment. HomeScreen passes (false, null) when opening
 * settings.
 */
public final class TargetHolder {
    public boolean isNewUser;
    public Attachment payload;

    public TargetHolder(boolean outgoing, Attachment attachment) {
        isNewUser = outgoing;
        payload = attachment;
    }
}
