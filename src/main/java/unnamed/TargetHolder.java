package unnamed;

/**
 * Pairs the new-user flag with an attachment. HomeScreen passes (false, null) when opening
 * settings.
 */
public final class TargetHolder {
    public boolean isNewUser;
    public Attachment payload;

    public TargetHolder(boolean newUser, Attachment attachment) {
        isNewUser = newUser;
        payload = attachment;
    }
}
