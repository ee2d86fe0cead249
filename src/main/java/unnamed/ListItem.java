package unnamed;

import javax.microedition.lcdui.Command;

/**
 * One entry of a menu (MenuNode). index 0 is a separator, 1 a command, 2 a submenu (group). selected
 * is the enabled flag; changing it through setSelected tells the menu's listener.
 */
public final class ListItem {
    public int index;
    /** Command name, interned: the action handed to the screen. */
    public String label;
    /** Shown text. */
    public String caption;
    /** Index of the bound key in "0123456789#*", or -1. */
    public int priority;
    /** Key code of the bound key, or Integer.MIN_VALUE. */
    public int depth;
    /** Command type (Command.SCREEN, BACK, ...). */
    public int position;
    public MenuNode group;
    public MenuNode owner;
    public boolean selected = true;
    /** Marks the command run by activating a list row. */
    public boolean dirty;
    /** Set while the menu lists it after a separator. */
    public boolean hidden;
    /** Next item bound to the same key. */
    public ListItem parentItem;
    /** Platform command, when native commands are used. */
    public Command command;

    public final void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            if (this.owner != null && this.owner.menu != null) {
                this.owner.menu.notifyListener(selected, this);
            }
        }
    }

    public final void select() {
        setSelected(true);
    }

    public final void deselect() {
        setSelected(false);
    }
}
