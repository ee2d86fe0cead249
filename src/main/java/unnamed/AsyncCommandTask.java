package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class AsyncCommandTask extends NamedTask implements CommandListener {
	  private Command command;
	   public AsyncCommandTask() {
	      super("asynccmd");
	   }
	   /**
	    * Stores the command and runs this task through Bootstrap.runTask. A second command arriving
	    * before run() replaces the first.
	    */
	   public void commandAction(final Command command, final Displayable displayable) {
	      this.command = command;
	      Bootstrap.runTask(this);
	   }
	   public void run() {
	      this.execute(this.command);
	   }
	   public abstract void execute(final Command command);
}
