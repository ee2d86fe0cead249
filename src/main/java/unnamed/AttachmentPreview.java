package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Represents an asynchronous display action.
 */
public final class AttachmentPreview extends BackgroundTask {

    private AttachmentTransfer loader;

    private final AttachmentItem attachment;

    private final MessageInputScreen owner;

    private ImageViewer payload;

    public AttachmentPreview(MessageInputScreen val, String message, boolean interruptible,
            boolean withProgress, AttachmentItem value) {
        super(message, interruptible, withProgress);
        owner = val;
        attachment = value;
        loader = Bootstrap.createRequest();
    }

    /**
     * Cancel goes back to the owner; rename acts on this panel.
     */
    public final void execute(ProgressListener screen) throws AbortException, FileException {
        try {
            ImageViewer image = new ImageViewer();
            final Command cancelCommand = new Command(Messages.getMessage("X.Cancel"), Command.CANCEL, 1);
            final Command renameCommand = new Command(Messages.getMessage("Command.Rename"), Command.SCREEN, 1);
            ((Displayable) image).addCommand(cancelCommand);
            ((Displayable) image).addCommand(renameCommand);
            ((Displayable) image).setCommandListener(new AsyncCommandTask() {
                public final void execute(Command command) {
                    if (command == renameCommand) {
                        new RenameAttachmentScreen(owner, attachment);
                    } else {
                        Bootstrap.getScreenManager().showScreen(owner); // Back to MessageScreen
                    }
                }
            });
            image.loadPhoto(loader, attachment.attachment, screen);
            payload = image;
        } catch (IOException e) {
            // I/O failures are shown as a file error with a message.
            Log.logException("MessageInput: Cannot show image", e);
            throw new FileException("Error.CannotShowImage");
        }
    }

    public final void finish() {
        Bootstrap.getScreenManager().show(payload);
    }

    /**
     * Stops any earlier transfer before this one starts.
     */
    public final void onStart() {
        loader.cancel();
    }
}
