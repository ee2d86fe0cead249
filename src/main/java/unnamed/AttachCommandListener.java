package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Handles the back and attach commands of the photo screen.
 */
public final class AttachCommandListener implements CommandListener {

	/** Close form command. */
	private final Command backCommand;
	
	private final Command attachCommand;
	
	private final AttachHandler context;
	
	/** Attached file data. */
	private final Attachment attachment;

	/**
	 * Constructor.
	 * @param context photo attach context
	 * @param backCommand close form command
	 * @param attachCommand attach command
	 */
	public AttachCommandListener(AttachHandler context, Command backCommand, Command attachCommand) {
		this.context = context;
		this.backCommand = backCommand;
		this.attachCommand = attachCommand;
		
		this.attachment = AttachHandler.getImageData(context);
	}
	
	public final void commandAction(Command command, Displayable displayable) {
		try {
			if (command == backCommand) {
				// Back replaces the current screen instead of pushing a new one.
				Bootstrap.getScreenManager().show(AttachHandler.getOwner(context));
			} else if (command == attachCommand) {
				Bootstrap.runInBackground(new BackgroundTask("PhotoScreen.Attaching",
						false, true) {
					private AttachmentTransfer loader = Bootstrap.createAttachmentTransfer();

					/**
					 * Cancel the loader.
					 */
					public final void onCancel() {
						loader.cancel();
					}
					
					/**
					 * Upload the attachment.
					 */
					public final void execute(ProgressListener screen) throws AbortException, FileException {
						loader.uploadAttachment(attachment, AttachHandler.getImageBytes(context), screen);
					}

					/**
					 * Back on the message screen, which keeps its message, the attachment is
					 * added.
					 */
					public final void finish() {
						Bootstrap.getScreenManager().navigate("9");
						AttachHandler.getPhotoScreen(context).addAttachment(attachment);
					}
				});
			}
		} catch (Throwable e) {
			// Checked exceptions pass through onCommand unwrapped by way of the unchecked generic
			// cast below.
			throw rethrow(e);
		}
	}

	/**
	 * Rethrows any throwable without declaring checked exceptions.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable is thrown as is; the
		// return type only lets callers write "throw".
		throw (T) thrown;
	}
}
