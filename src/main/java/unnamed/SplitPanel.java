package unnamed;

/**
 * Base of every screen: a first (top) element, a middle element taking the remaining height and a
 * last (bottom) element, plus the screen's menu. Menu commands and dialog buttons reach
 * handleAction, which passes them to onAction. The title shown in the header is the message of
 * getTitle().
 */
public class SplitPanel extends CompositeComponent {
    /** The menu named by setScreenId. */
    public CommandMenu menu;
    /** Number keys go to the screen; the menu's key bindings are not used. */
    public boolean keypadMode;

    public SplitPanel(String styleName, boolean interactive, UIElement first, UIElement last) {
        super(styleName, interactive, null);
        addChild(first);
        addChild(null);
        addChild(last);
    }

    public final void setFirst(UIElement first) {
        setChildAt(first, 0);
        relayout();
    }

    public final void setMiddle(UIElement middle) {
        setChildAt(middle, 1);
        relayout();
    }

    /**
     * First and last fit their content, the middle takes what is left. The panel always takes the
     * full size given.
     */
    public void setBounds(int widthMode, int width, int heightMode, int height) {
        UIElement first = childAt(0);
        UIElement middle = childAt(1);
        UIElement last = childAt(2);
        int top = 0;
        int bottom = height;
        if (first != null) {
            first.layout(1, width, 0, height);
            first.setPosition(0, 0);
            top = first.height;
        }
        if (last != null) {
            last.layout(1, width, 0, height - top);
            bottom = height - last.height;
            last.setPosition(0, bottom);
        }
        if (middle != null) {
            middle.layout(1, width, 1, Math.max(0, bottom - top));
            middle.setPosition(0, top);
        }
        setSize(width, height);
    }

    /**
     * With nothing focused the keys go to the middle element, so a form without fields still
     * scrolls and the first field can take the focus.
     */
    public boolean keyPressed(int keyCode, int gameAction) {
        if (super.keyPressed(keyCode, gameAction)) {
            return true;
        }
        UIElement middle = childAt(1);
        UIElement focus = getSelected();
        return (focus == null || focus == this) && middle != null && middle.keyPressed(keyCode, gameAction);
    }

    /**
     * Takes the menu of the given id from CommandMenu; its commands are offered while this screen
     * is shown.
     */
    public void setScreenId(String id) {
        this.name = id;
        this.menu = CommandMenu.getMenu(id);
        if (this.menu == null) {
            throw new IllegalStateException(new StringBuffer().append("Menu m.").append(id).append(" is not defined").toString());
        }
        this.menu.owner = this;
    }

    /**
     * The menu item of the given name; throws when the menu lacks it.
     */
    public final ListItem getCommand(String name) {
        ListItem item = this.menu != null ? this.menu.findCommand(name) : null;
        if (item == null) {
            throw new IllegalStateException(new StringBuffer().append("Add menu item i.").append(name).append(" to ").append(this.name).toString());
        }
        return item;
    }

    public final void setCommandVisible(String name, boolean visible) {
        getCommand(name).setEnabled(visible);
    }

    public final void hideCommand(String name) {
        setCommandVisible(name, false);
    }

    // Show a command of the screen's menu; one the menu lacks (null) is left out
    public final void showCommand(ListItem command) {
        if (command != null) command.enable();
    }

    public final void removeCommand(ListItem command) {
        if (command != null) command.disable();
    }

    /**
     * Runs a menu command or button action; subclasses may take some actions first.
     */
    public boolean handleAction(String action) {
        onAction(action);
        return true;
    }

    /**
     * The screen's command hook. Action names are interned, so they compare by reference.
     */
    public void onAction(String action) {
    }

    /**
     * Message key of the title; null shows none.
     */
    public String getTitle() {
        return null;
    }

    /**
     * The title shown in the header while this screen is shown.
     */
    public LocalizedText getHeaderTitle() {
        return LocalizedText.ofKey(getTitle());
    }
}
