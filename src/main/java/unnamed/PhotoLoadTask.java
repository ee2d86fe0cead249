package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Loads an attached photo and shows it on a canvas.
 */
public final class PhotoLoadTask extends BackgroundTask {

    // Instance of loader used
    private ImageLoader loader;

    private final MessageDetailScreen owner;
    private final AttachmentItem item;

    /**
     * Creates the task
     */
    public PhotoLoadTask(MessageDetailScreen owner, String title, boolean background,
    	boolean cancel, AttachmentItem item)
    throws UserException, AppException {
        // The loader is obtained at construction, so cancel works even before run starts.
        super(title, background, cancel);
        this.owner = owner;
        this.item = item;
        this.loader = Services.getImageLoader();
    }

    /* (non-Javadoc)
     * @see unnamed.BackgroundTask#cancel()
     */
    public final void cancel() {
        // Always cancel
        loader.cancel();
    }

    /* (non-Javadoc)
     * @see unnamed.BackgroundTask#run(unnamed.MediaTransfer.MediaListener)
     */
    public final void run(MediaTransfer.MediaListener listener)
    throws AppException, UserException {
        // Create a simple image canvas
        try {
            final Command backCommand =
                new Command(Texts.get("X.Back"), Command.BACK, 0);
            ImageCanvas img = new ImageCanvas();
            img.addCommand(backCommand);
            // Back always returns to the owning detail screen.
            img.setCommandListener(new SimpleCommandListener() {
                public final void execute(Command c) {
                    // Back to the message screen
                    Services.getMessaging().show(
                    	PhotoLoadTask.this.owner);
                }
            });
            // nextScreen is set only after a successful load. A failure leaves it unchanged.
            img.loadAndShow(
            	loader, item.part, listener);
            nextScreen = img;
        } catch (AppException e) {
            // Rethrow
            throw e;
        } catch (UserException e) {
            // Rethrow
            throw e;
        } catch (Exception exc) {
            // Only unexpected exceptions are logged and replaced. AppException and
            // UserException pass through as they are.
            Log.error("MessageDetail: Cannot show image", exc);
            throw new UserException(Texts.get("Error.CannotShowImage"));
        }
    }
}
