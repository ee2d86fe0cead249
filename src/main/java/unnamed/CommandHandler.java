package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Receives the commands of a component (CommandSet, Action$1).
 */
public interface CommandHandler {
    void onCommand(Command command);
}
