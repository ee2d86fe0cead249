package unnamed;

/**
 * An interface for callbacks that will open attached photos.
 */
public interface AttachmentCallback {

    /**
     * Callback to open the photo.
     */
    public abstract void openPhoto(AttachmentItem attachment);
}
