package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Handles the back and attach commands of the photo screen.
 */
public final class CommandHandler extends AsyncCommandScreen {

	/** Close form command. */
	private final Command backCommand;
	
	private final Command attachCommand;
	
	private final PhotoAttachContext context;
	
	/** Attached file data. */
	private final MediaContent attachment;

	/**
	 * Constructor.
	 * @param context photo attach context
	 * @param backCommand close form command
	 * @param attachCommand attach command
	 * @param attachment attached file
	 * @throws AppException
	 * @throws ConfigException
	 */
	public CommandHandler(PhotoAttachContext context, Command backCommand, Command attachCommand, MediaContent attachment) throws AppException, ConfigException {
		this.context = context;
		this.backCommand = backCommand;
		this.attachCommand = attachCommand;
		
		this.attachment = attachment;
	}
	
	public final void onCommand(Command command) {
		try {
			if (command == backCommand) {
				// Back replaces the current screen instead of pushing a new one.
				Bootstrap.getNavigator().replace(PhotoAttachContext.getOwner(context));
			} else if (command == attachCommand) {
				Bootstrap.getNavigator().show(new MessageHandler(Messages.get("PhotoScreen.Attaching"),
						false, true) {
					private MmsAttachmentLoader loader = Bootstrap.getLoader();

					/**
					 * Cancel the loader.
					 */
					public final void onStart() {
						loader.cancel();
					}
					
					/**
					 * Save attachment and show form.
					 */
					public final void handle(WaitProcessThread.WaitScreen screen) throws AppException, ConfigException {
						FileBrowserScreen.getParentScreen(PhotoAttachContext.getOwner(context))
								.addAttachment(loader, attachment, PhotoAttachContext.getImageBytes(context), screen);
						// The payload is set after the attachment is added, so the screen that
						// gets shown afterwards is the parent of the owner.
						payload = FileBrowserScreen.getParentScreen(PhotoAttachContext.getOwner(context));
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
