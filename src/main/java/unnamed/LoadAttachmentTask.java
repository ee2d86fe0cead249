package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Loads an attached photo and shows it on a canvas.
 */
public final class LoadAttachmentTask extends BackgroundTask {

    // Instance of loader used
    private AttachmentTransfer loader;

    private final FormScreen owner;
    private final AttachmentItem item;
    private byte[] imageData;

    /**
     * Creates the task
     */
    public LoadAttachmentTask(FormScreen owner, String title, boolean showsProgress,
    	boolean cancellable, AttachmentItem item) {
        // The loader is obtained at construction, so cancel works even before run starts.
        super(title, showsProgress, cancellable);
        this.owner = owner;
        this.item = item;
        this.loader = Bootstrap.createAttachmentTransfer();
    }

    /* (non-Javadoc)
     * @see unnamed.BackgroundTask#onCancel()
     */
    public final void onCancel() {
        // Always cancel
        loader.cancel();
    }

    /* (non-Javadoc)
     * @see unnamed.BackgroundTask#execute(unnamed.ProgressListener)
     */
    public final void execute(ProgressListener listener)
    throws AbortException, FileException {
        try {
            imageData = loader.downloadAttachment(item.attachment, listener);
        } catch (AbortException e) {
            // Rethrow
            throw e;
        } catch (FileException e) {
            // Rethrow
            throw e;
        } catch (Exception exc) {
            // Only unexpected exceptions are logged and replaced. AbortException and
            // FileException pass through as they are.
            Log.logException("MessageDetail: Cannot show image", exc);
            throw new FileException("Error.CannotShowImage");
        }
    }

    /* (non-Javadoc)
     * @see unnamed.BackgroundTask#finish()
     */
    public final void finish() throws FileException {
        // Create a simple image canvas
        try {
            final Command backCommand =
                new Command(Messages.getMessage("X.Back"), MainCanvas.BACK, 0);
            ImageScreen img = new ImageScreen();
            img.addCommand(backCommand);
            // Back always returns to the owning message screen.
            img.setCommandListener(new CommandListener() {
                public final void commandAction(Command c, Displayable d) {
                    // Back to the message screen
                    Bootstrap.getScreenManager().show(
                    	LoadAttachmentTask.this.owner);
                }
            });
            // The canvas is shown only after a successful decode.
            img.decodeImage(item.attachment, imageData);
            Bootstrap.getScreenManager().show(img);
        } catch (Exception exc) {
            Log.logException("MessageDetail: Cannot show image", exc);
            throw new FileException("Error.CannotShowImage");
        }
    }
}
