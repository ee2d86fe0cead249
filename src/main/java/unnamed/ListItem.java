package unnamed;

import javax.microedition.lcdui.Command;

/**
 * One entry of a menu (MenuNode). kind 0 is a separator, 1 a command, 2 a submenu. enabled is the
 * enabled flag; changing it through setEnabled tells the menu's listener.
 */
public final class ListItem {
    public int kind;
    /** Command name, interned: the action handed to the screen. */
    public String name;
    /** Shown text. */
    public String caption;
    /** Index of the bound key in "0123456789#*", or -1. */
    public int keyIndex;
    /** Key code of the bound key, or Integer.MIN_VALUE. */
    public int keyCode;
    /** Command type (Command.SCREEN, BACK, ...). */
    public int commandType;
    public MenuNode submenu;
    public MenuNode owner;
    public boolean enabled = true;
    /** Marks the command run by activating a list row. */
    public boolean click;
    /** Set while the menu lists a separator after it. */
    public boolean separatorAfter;
    /** Next item bound to the same key. */
    public ListItem nextOnKey;
    /** Platform command, when native commands are used. */
    public Command command;

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (this.owner != null && this.owner.menu != null) {
                this.owner.menu.notifyListener(enabled, this);
            }
        }
    }

    public final void enable() {
        setEnabled(true);
    }

    public final void disable() {
        setEnabled(false);
    }
}
