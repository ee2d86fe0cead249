/*
 * Background task that downloads one attachment and prepares a full-screen image viewer for it.
 * execute builds the viewer and gives it the owner screen's cancel and rename commands, forwarding
 * their presses to the owner's onCommand. It then marks the attachment as the owner's selected one
 * and downloads and renders the photo. finish shows the prepared viewer, and cancel aborts the
 * transfer.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;

/**
 * Represents an asynchronous display action.
 */
public final class AttachmentPreview extends BackgroundTask {

    private AttachmentTransfer loader;

    private final AttachmentItem attachment;

    private final MessageScreen owner;

    private ImageViewer payload;

    public AttachmentPreview(MessageScreen screen, String message, boolean showsProgress,
            boolean cancellable, AttachmentItem item) {
        super(message, showsProgress, cancellable);
        owner = screen;
        attachment = item;
        loader = Bootstrap.createAttachmentTransfer();
    }

    public final void execute(ProgressListener screen) throws AbortException, FileException {
        try {
            ImageViewer image = new ImageViewer();
            image.addCommand(owner.cancelCommand);
            image.addCommand(owner.renameCommand);
            image.setCommandListener(new AsyncCommandTask() {
                public final void execute(Command command) {
                    owner.onCommand(command);
                }
            });
            // Set before the download so that a rename pressed in the viewer applies to this
            // attachment.
            owner.selectedAttachment = attachment;
            image.loadPhoto(loader, attachment.attachment, screen);
            payload = image;
        } catch (IOException e) {
            // I/O failures are shown as a file error with a message.
            AppLog.logException("MessageInput: Cannot show image", e);
            throw new FileException("Error.CannotShowImage");
        }
    }

    public final void finish() {
        Bootstrap.getScreenManager().show(payload);
    }

    /**
     * Cancel on the wait screen stops the transfer.
     */
    public final void cancel() {
        loader.cancel();
    }
}
