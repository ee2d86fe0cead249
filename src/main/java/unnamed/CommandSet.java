/*
 * Keeps a list of commands for a UI element and mirrors each add and remove onto the element's
 * current canvas, if it has one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class CommandSet {

    private UIElement owner;
    public Vector commands;
    public CommandHandler primary;
    public CommandHandler secondary;

    public CommandSet(UIElement owner) {
        commands = new Vector();
        this.owner = owner;
    }

    public final synchronized void addCommand(Command command) {
        // The list holds no duplicates, but the canvas is asked to add the command on every call.
        if (!commands.contains(command))
            commands.addElement(command);
        Displayable displayable;
        // When the owner has no canvas, the command is recorded only in the list.
        if ((displayable = owner.getCanvas()) != null)
            displayable.addCommand(command);
    }

    public final synchronized void removeCommand(Command command) {
        commands.removeElement(command);
        Displayable displayable;
        if ((displayable = owner.getCanvas()) != null)
            displayable.removeCommand(command);
    }
}
