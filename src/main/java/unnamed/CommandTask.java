/*
 * Runs a command as a timed task by passing it first to handler and then to listener, skipping
 * either one that is null.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class CommandTask extends TimedTask {

	private final CommandHandler handler;
	private final Command command;
	private final CommandHandler listener;

	public CommandTask(String name, CommandHandler handler, Command command, CommandHandler listener) {
		super(name);
		this.handler = handler;
		this.command = command;
		this.listener = listener;
	}

	public final void run() {
		if (this.handler != null) {
			this.handler.onCommand(this.command);
		}

		if (this.listener != null) {
			this.listener.onCommand(this.command);
		}

	}
}
