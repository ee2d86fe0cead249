package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Represents an asynchronous display action.
 */
public final class AttachmentPreview extends MessageHandler {

    private MmsAttachmentLoader loader;

    private final AttachmentPanel attachment;

    private final MessageScreen owner;

    public AttachmentPreview(MessageScreen val, String message, boolean interruptible,
            boolean withProgress, AttachmentPanel value) throws AbortException,
            ConfigException {
        super(message, interruptible, withProgress);
        owner = val;
        attachment = value;
        loader = App.getAttachmentLoader();
    }

    /**
     * Sets the selection first so rename acts on this panel; the viewer's commands go back to the
     * owner.
     */
    public final void handle(WaitScreen screen) throws AbortException, ConfigException {
        try {
            ImageViewer image = new ImageViewer();
            ((Displayable) image).addCommand(owner.cancelCommand);
            ((Displayable) image).addCommand(owner.renameCommand);
            ((Displayable) image).setCommandListener(new AsyncCommandScreen() {
                public final void onCommand(Command command) {
                    owner.onCommand(command);
                }
            });
            owner.selected2 = attachment;
            image.loadPhoto(loader, attachment.attachment, screen);
            payload = image;
        } catch (IOException e) {
            // I/O failures are shown as a config error with a message.
            AppLog.logException("MessageInput: Cannot show image", e);
            throw new ConfigException(Messages.get("Error.CannotShowImage"));
        }
    }

    /**
     * Stops any earlier transfer before this one starts.
     */
    public final void onStart() {
        loader.cancel();
    }
}
