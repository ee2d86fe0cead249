package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Handles the back and attach commands of a picked photo's preview: Back returns to the screen
 * the loading task came from, Attach uploads the photo's bytes (held in the part) and adds it to
 * the compose screen.
 */
public final class ImagePreviewListener implements CommandListener {

	private final BackgroundTask task;

	private final Command backCommand;

	private final Command attachCommand;

	private final MessageComposeScreen screen;

	private final Attachment part;

	public ImagePreviewListener(BackgroundTask task, Command backCommand, Command attachCommand,
			MessageComposeScreen screen, Attachment part) {
		this.task = task;
		this.backCommand = backCommand;
		this.attachCommand = attachCommand;
		this.screen = screen;
		this.part = part;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			Bootstrap.getScreenManager().show(task.nextScreen);
		} else if (command == attachCommand) {
			Bootstrap.runInBackground(new BackgroundTask("PhotoScreen.Attaching", false, true, screen) {
				private AttachmentTransfer loader = Bootstrap.createAttachmentTransfer();

				public final void onCancel() {
					loader.cancel();
				}

				public final void execute(ProgressListener ctrl) throws AbortException, FileException {
					screen.addAttachment(loader, part, part.data, ctrl);
				}
			});
		}
	}
}
