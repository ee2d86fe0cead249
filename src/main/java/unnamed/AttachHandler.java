/*
 * Background task that loads a file picked in the file browser as a photo attachment and then
 * previews it. execute joins the folder path and file name, reads that file, fills an Attachment
 * with the name and type 1, and replaces the bytes with the result of
 * MessageInputScreen.compressPhoto. finish decodes those stored bytes into an ImageScreen with
 * Attach and Back commands and shows it, so it relies on execute having filled them first. The
 * static accessors give AttachCommandListener the browser, attachment, bytes and target message
 * screen.
 */
package unnamed;

import com.zalrinor.fcop.FileUtils;

import java.io.IOException;

import javax.microedition.lcdui.Command;

public final class AttachHandler extends BackgroundTask {
    private final FileBrowserScreen owner;
    private final MessageInputScreen photoScreen;
    private final String filePath;
    private final String fileName;
    private Attachment imageData;
    private byte[] imageBytes;

    public AttachHandler(FileBrowserScreen owner, String messageKey, boolean showsProgress, boolean cancellable, String filePath, String fileName, MessageInputScreen photoScreen) throws AbortException, FileException {
        super(messageKey, showsProgress, cancellable);
        this.owner = owner;
        this.filePath = filePath;
        this.fileName = fileName;
        this.photoScreen = photoScreen;
        this.imageData = new Attachment();
    }

    /**
     * A FileException passes through unchanged. Any other failure while reading or compressing is
     * logged and replaced by a FileException with the Error.CannotShowImage message.
     */
    public final void execute(ProgressListener listener) throws AbortException, FileException {
        try {
            String fullPath = FileUtils.joinPath(this.filePath, this.fileName);
            this.imageData.name = this.fileName;
            this.imageData.type = 1;
            this.imageBytes = Bootstrap.getFileManager().readFile(fullPath);
            this.imageBytes = MessageInputScreen.compressPhoto(this.imageData, this.imageBytes);
        } catch (FileException e) {
            throw e;
        } catch (Exception e) {
            Log.logException("FileNavigation: Can't open image file", e);
            throw new FileException("Error.CannotShowImage");
        }
    }

    public final void finish() throws FileException {
        ImageScreen screen = new ImageScreen();
        // Attach gets priority 1 and Back gets 2; in LCDUI a lower number means a higher priority.
        Command attachCommand = new Command(Messages.getMessage("X.Attach"), MainCanvas.ATTACH, 1);
        Command backCommand = new Command(Messages.getMessage("X.Back"), MainCanvas.BACK, 2);
        screen.addCommand(backCommand);
        screen.addCommand(attachCommand);
        screen.setCommandListener(new AttachCommandListener(this, backCommand, attachCommand));

        try {
            // A decode failure is logged and reported with the same Error.CannotShowImage message
            // as a load failure.
            screen.decodeImage(this.imageData, this.imageBytes);
            Bootstrap.getScreenManager().show(screen);
        } catch (IOException e) {
            Log.logException("MessageInput: Cannot show image", e);
            throw new FileException("Error.CannotShowImage");
        }
    }

    // Accessors for the command listener
    public static FileBrowserScreen getOwner(AttachHandler handler) {
        return handler.owner;
    }

    public static Attachment getImageData(AttachHandler handler) {
        return handler.imageData;
    }

    public static byte[] getImageBytes(AttachHandler handler) {
        return handler.imageBytes;
    }

    public static MessageInputScreen getPhotoScreen(AttachHandler handler) {
        return handler.photoScreen;
    }
}
