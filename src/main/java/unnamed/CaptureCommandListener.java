/*
 * Routes the camera preview's soft commands: back closes the camera and shows the owning message
 * form again, while capture hands the still-open camera to the owner's attachPhoto in a named
 * task. Commands are matched by identity against the instances given to the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class CaptureCommandListener implements CommandListener {
	private final Command backCommand;
	private final VideoPlayer camera;
	private final Command captureCommand;
	private final MessageInputScreen owner;
	
	public CaptureCommandListener(MessageInputScreen owner, Command backCommand, VideoPlayer camera, Command captureCommand)
	{
		this.owner = owner;
		this.backCommand = backCommand;
		this.camera = camera;
		this.captureCommand = captureCommand;
	}
	
	public final void commandAction(Command c, Displayable e)
	{
		if (c == this.backCommand) {
			this.camera.close();
			Bootstrap.getScreenManager().show(this.owner);
		}
		else if (c == this.captureCommand) {
			// Capture leaves the camera open here, so attachPhoto takes the live player.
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
