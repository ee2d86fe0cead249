package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Receives the commands of a component (CommandSet, CommandTask).
 */
public interface CommandHandler {
    void onCommand(Command command);
}
