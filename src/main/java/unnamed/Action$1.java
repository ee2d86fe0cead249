package unnamed;

import javax.microedition.lcdui.Command;

public final class Action$1 extends TimedTask {

	private final CommandHandler2 handler;
	private final Command command;
	private final CommandHandler2 listener;

	public Action$1(String name, CommandHandler2 handler, Command command, CommandHandler2 listener) {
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
