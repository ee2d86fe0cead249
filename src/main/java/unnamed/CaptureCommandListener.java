package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Routes the camera canvas commands, telling them apart by identity.
 */
public final class CaptureCommandListener implements CommandListener {
	private final Command backCommand;
	private final VideoPlayer camera;
	private final Command captureCommand;
	private final MessageInputScreen owner;
	
	public CaptureCommandListener(MessageInputScreen create, Command back, VideoPlayer camera2, Command take)
	{
		this.owner = create;
		this.backCommand = back;
		this.camera = camera2;
		this.captureCommand = take;
	}
	
	public final void commandAction(Command c, Displayable e)
	{
		if (c == this.backCommand) {
			// Back closes the camera before returning to the message screen.
			this.camera.close();
			Bootstrap.getScreenManager().show(this.owner);
		}
		else if (c == this.captureCommand) {
			// Capture runs as a separate task, so snapshot and upload stay off the command
			// callback.
			Bootstrap.runTask(new NamedTask("Capture") {
				private final CaptureCommandListener listener;
				
				{
					listener = CaptureCommandListener.this;
				}
				
				public final void run()
				{
					listener.owner.attachPhoto(this.listener.camera);
				}});
		}
	}
}
