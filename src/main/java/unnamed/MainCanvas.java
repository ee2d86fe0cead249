/*
 * Hosts one screen at a time and routes input to it. setContent installs a screen, registers this
 * canvas as listener of the screen's CommandMenu and rebuilds the soft-key commands from it. Popup
 * MenuScreens form a stack in popups: the newest takes every key and pointer event, and onDismiss
 * or closeMenus pops levels. Keys and pointer actions become Events sent to the focused or pressed
 * element first, with fallbacks for menu key bindings, activation and focus movement. The static
 * shown field lets elements ask for relayout or repaint without holding a reference. Layout,
 * painting and content switches synchronize on the canvas so painting never sees a half-installed
 * screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The main canvas. It paints the header, the current screen (the content) below it
 * and any open popup menus on top, and turns keys and pointer actions into Events for them. The
 * screen's menu is offered either as platform commands (Bootstrap.isCustomMenuEnabled()) or as a
 * "Menu" command opening popup MenuScreens, with the menu's first BACK item on the other key.
 */
public final class MainCanvas extends MenuBarCanvas implements CommandListener, MenuHandler, MenuListener {
    public static final int BACK = Command.BACK;
    public static final int OK = Command.OK;
    /** Commands of this type go to the left button of the touch menu bar. */
    public static final int PRIMARY = Command.OK;
    /**
     * Attach commands share PRIMARY's type, so they land on the same left button of the touch menu
     * bar.
     */
    public static final int ATTACH = PRIMARY;

    /** The canvas, once created; elements ask it for relayout and repaint. */
    private static MainCanvas shown;

    private Display display;
    private AppHeader header;
    private UIElement content;
    /**
     * Stack of open popup menus; the last element is drawn on top and receives input, and its
     * index sets its inset in placeMenu.
     */
    private Vector popups = new Vector();
    /**
     * The commands currently added to the canvas, kept so updateCommands can remove exactly these
     * before adding a new set.
     */
    private Vector commands = new Vector();
    private boolean nativeCommands;
    private Command menuCommand;
    private Command backCommand;
    private ListItem backItem;
    /**
     * The key event being dispatched, so consumeKey can mark it; null outside handleKey.
     */
    private Event keyEvent;
    /**
     * Element hit by the last press; drag and release events go to it even when the pointer has
     * moved off it.
     */
    private UIElement pressed;
    /**
     * Y of the previous pointer event, copied into each new event so handlers can work out how far
     * the pointer moved.
     */
    private int lastY;
    private boolean dragged;

    public MainCanvas(Display display) {
        this.display = display;
        this.nativeCommands = Bootstrap.isCustomMenuEnabled();
        setCommandListener(this);
        // The most recently constructed canvas becomes the target of relayoutShown and
        // repaintShown.
        shown = this;
    }

    public final void setHeader(AppHeader header) {
        this.header = header;
        relayout();
    }

    public final UIElement getContent() {
        return this.content;
    }

    /**
     * Shows the given screen, closing any popup menu and offering the screen's menu. A screen
     * without focus gets it on its first focusable element, looked for in its middle part first.
     */
    public final void setContent(UIElement content) {
        // Popups and content change together under the lock that relayout and paintContent also
        // hold, so neither sees a new screen with old popups.
        synchronized (this) {
            this.popups.removeAllElements();
            this.content = content;
            CommandMenu menu = getMenu();
            if (menu != null) {
                // Registering as listener routes item enable changes to onMenuChanged and lets
                // handleKey use the menu's key bindings.
                menu.listener = this;
                menu.owner = content;
            }
        }
        updateCommands();
        relayout();
        // For a SplitPanel the middle child is searched first, so focus lands in the body rather
        // than a header or footer part; if it has nothing focusable, the whole screen is searched.
        if (content != null && content.getSelected() == null) {
            UIElement middle = content instanceof SplitPanel ? ((SplitPanel) content).childAt(1) : null;
            UIElement first = middle != null && middle.isInteractive() ? middle.findChild(Canvas.DOWN) : null;
            if (first == null) {
                first = content.findChild(Canvas.DOWN);
            }
            if (first != null) {
                UIElement.switchSelection(null, first);
                content.onFocus();
            }
        }
    }

    private CommandMenu getMenu() {
        return this.content instanceof SplitPanel ? ((SplitPanel) this.content).menu : null;
    }

    /**
     * Closes any popup menu and brings this canvas back in front of a platform screen.
     */
    public final void goBack() {
        closeMenus();
        this.display.setCurrent(this);
    }

    /**
     * Lays out header, content and popups for the current size and repaints.
     */
    public final synchronized void relayout() {
        if (this.popups == null) {
            // sizeChanged may arrive while the superclass is still being constructed
            return;
        }
        int w = getWidth();
        int h = getHeight();
        int top = 0;
        // The header's height after layout decides where the content starts. Example: a height of
        // 320 and a header 40 tall give the content 280 pixels starting at y 40.
        if (this.header != null) {
            this.header.layout(1, w, 0, h);
            this.header.setPosition(0, 0);
            top = this.header.height;
        }
        if (this.content != null) {
            this.content.layout(1, w, 1, h - top);
            this.content.setPosition(0, top);
        }
        // Popups are placed again because their size and position depend on the canvas size and
        // their depth.
        for (int i = 0; i < this.popups.size(); i++) {
            placeMenu((MenuScreen) this.popups.elementAt(i), i);
        }
        repaint();
    }

    public final void onLayout(int w, int h) {
        relayout();
    }

    /**
     * Relayouts the canvas when the root is shown on it; false when it is not.
     */
    public static boolean relayoutShown(UIElement root) {
        MainCanvas view = shown;
        // The popups check mirrors relayout's guard for calls that arrive during construction.
        if (view != null && view.popups != null
                && (root == view.content || root == view.header || view.popups.contains(root))) {
            view.relayout();
            return true;
        }
        return false;
    }

    public static void repaintShown() {
        if (shown != null) {
            shown.repaint();
        }
    }

    public final synchronized void paintContent(GraphicsContext g) {
        // The background is cleared first; the header is painted after the content so it covers
        // anything drawn into its area, and popups come last to sit above both.
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (this.content != null) {
            this.content.paint(g);
        }
        if (this.header != null) {
            this.header.paint(g);
        }
        for (int i = 0; i < this.popups.size(); i++) {
            ((UIElement) this.popups.elementAt(i)).paint(g);
        }
    }

    // menus ///////////////////////////////////

    private void placeMenu(MenuScreen menu, int depth) {
        int w = getWidth();
        int h = getHeight();
        int top = this.header != null ? this.header.height : 0;
        // Each deeper level is 8 pixels narrower, 8 pixels further right and its bottom edge 8
        // pixels higher. Example: width 240, height 320, header 40, depth 1 gives a width of 224,
        // x of 12, and for a menu 100 tall y = max(40, 320 - 100 - 12) = 208.
        menu.layout(0, w - 8 - 8 * depth, 0, h - top - 8);
        menu.setPosition(4 + 8 * depth, Math.max(top, h - menu.height - 4 - 8 * depth));
    }

    private void openMenu(MenuNode node) {
        MenuScreen menu = new MenuScreen(this, node);
        synchronized (this) {
            // Adding and placing happen under the lock, so paintContent never draws a menu that
            // has not been laid out; the repaint is requested after the lock is released.
            this.popups.addElement(menu);
            placeMenu(menu, this.popups.size() - 1);
        }
        repaint();
    }

    private void closeMenus() {
        this.popups.removeAllElements();
        repaint();
    }

    /**
     * Offers the shown menu's enabled commands as platform commands, or the Menu command and the
     * first enabled BACK item.
     */
    private void updateCommands() {
        // The previous screen's commands are removed first; otherwise they would pile up on every
        // screen switch or menu change.
        for (int i = 0; i < this.commands.size(); i++) {
            removeCommand((Command) this.commands.elementAt(i));
        }
        this.commands.removeAllElements();
        this.backItem = null;
        CommandMenu menu = getMenu();
        if (menu == null) {
            return;
        }
        ListItem[] items = menu.allCommands;
        for (int i = 0; i < items.length; i++) {
            ListItem item = items[i];
            if (!item.enabled) {
                continue;
            }
            // With native commands every enabled item that has a platform command is offered;
            // otherwise only the first enabled BACK item is remembered for the back key.
            if (this.nativeCommands) {
                if (item.command != null) {
                    this.commands.addElement(item.command);
                }
            } else if (item.commandType == Command.BACK && this.backItem == null) {
                this.backItem = item;
            }
        }
        if (!this.nativeCommands) {
            // made again, so a change of language shows
            this.menuCommand = new Command(Messages.getMessage("X.Menu"), PRIMARY, 1);
            // The back command carries the back item's caption, so the soft key shows that item's
            // own text.
            if (this.backItem != null) {
                this.backCommand = new Command(this.backItem.caption, BACK, 1);
                this.commands.addElement(this.backCommand);
            }
            // The Menu command is offered only when the root menu has something enabled to show.
            if (menu.rootMenu.hasEnabledItem()) {
                this.commands.addElement(this.menuCommand);
            }
        }
        for (int i = 0; i < this.commands.size(); i++) {
            addCommand((Command) this.commands.elementAt(i));
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        try {
            CommandMenu menu = getMenu();
            // The Menu command toggles: it opens the root menu when nothing is open and otherwise
            // closes every open level.
            if (command == this.menuCommand) {
                if (this.popups.isEmpty() && menu != null) {
                    openMenu(menu.rootMenu);
                } else {
                    closeMenus();
                }
            } else if (command == this.backCommand && this.backItem != null) {
                onCommand(this.content, this.backItem.name);
            } else if (menu != null) {
                // Any other command is mapped back to its item's action name; commands the menu
                // does not know are ignored.
                String action = menu.getCommandName(command);
                if (action != null) {
                    onCommand(this.content, action);
                }
            }
        } catch (Throwable t) {
            // Any failure in a command's action is passed to the screen manager rather than thrown
            // back to the platform, and a repaint follows in every case.
            Bootstrap.getScreenManager().handleError(t);
        }
        repaint();
    }

    public final void onCommand(UIElement owner, String action) {
        // Menus close before the action runs, so an action that opens a new screen or menu is not
        // hidden under a stale popup; owners that are not SplitPanels receive nothing.
        closeMenus();
        if (owner instanceof SplitPanel) {
            ((SplitPanel) owner).handleAction(action);
        }
    }

    public final void onMenuChanged(boolean enabled, ListItem item) {
        CommandMenu menu = getMenu();
        // Only items of the current screen's menu rebuild the soft keys, so enabling or disabling
        // an item is reflected in the offered commands straight away.
        if (menu != null && item.owner != null && item.owner.menu == menu) {
            updateCommands();
        }
    }

    public final void onDismiss() {
        // Dismissing removes only the topmost level, returning to the parent menu.
        if (!this.popups.isEmpty()) {
            this.popups.removeElementAt(this.popups.size() - 1);
        }
        repaint();
    }

    public final void onGroupOpen(MenuNode group) {
        openMenu(group);
    }

    public final void onItemAction(UIElement owner, String action) {
        onCommand(owner, action);
    }

    public final void consumeKey() {
        closeMenus();
        if (this.keyEvent != null) {
            // Marking the event consumed makes handleKey skip its later stages: menu key bindings,
            // FIRE activation and arrow focus moves.
            this.keyEvent.consumed = true;
        }
    }

    // keys ////////////////////////////////////

    protected final void keyPressed(int keyCode) {
        handleKey(keyCode);
    }

    protected final void keyRepeated(int keyCode) {
        handleKey(keyCode);
    }

    /**
     * An open popup takes the key. Otherwise the focused element's handlers see it first, then the
     * menu's key bindings; FIRE activates the focus, other keys go down the focus path and arrow
     * keys left over move the focus.
     */
    private void handleKey(int keyCode) {
        int action = 0;
        try {
            // getGameAction throws for codes the device does not map; action then stays 0, so the
            // key is handled as a plain key.
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            // not a key of this device
        }
        Event event = new Event(1);
        event.keyCode = keyCode;
        event.gameAction = action;
        try {
            // While a popup is open it takes every key; the screen underneath sees none.
            if (!this.popups.isEmpty()) {
                MenuScreen menu = (MenuScreen) this.popups.lastElement();
                event.target = menu;
                this.keyEvent = event;
                menu.handleEvent(event);
            } else if (this.content != null) {
                UIElement target = this.content.getSelected();
                event.target = target != null ? target : this.content;
                this.keyEvent = event;
                event.target.handleEvent(event);
                CommandMenu menu = getMenu();
                // Menu key bindings apply only when this canvas owns the menu and the panel is not
                // in keypad mode, where digit keys belong to the focused element.
                if (!event.consumed && menu != null && menu.listener == this && !((SplitPanel) this.content).keypadMode) {
                    menu.dispatch(this, event);
                }
                if (!event.consumed) {
                    if (action == Canvas.FIRE) {
                        // With nothing focused, target is null and activate does nothing.
                        activate(target);
                    } else if (!this.content.keyPressed(keyCode, action)
                            && (action == Canvas.UP || action == Canvas.DOWN || action == Canvas.LEFT || action == Canvas.RIGHT)) {
                        UIElement next = this.content.findChild(action);
                        if (next != null) {
                            UIElement.switchSelection(this.content.getSelected(), next);
                            this.content.onFocus();
                        }
                    }
                }
            }
        } catch (Throwable t) {
            Bootstrap.getScreenManager().handleError(t);
        }
        // Cleared so a later consumeKey call cannot mark an event that is no longer being
        // dispatched.
        this.keyEvent = null;
        repaint();
    }

    /**
     * The element and then its parents are offered the activation until one takes it.
     */
    private static void activate(UIElement element) {
        // The element and then each ancestor in turn are tried until notifyContainer returns true
        // or the root is passed.
        while (element != null && !element.notifyContainer()) {
            element = element.parent;
        }
    }

    // pointer /////////////////////////////////

    private Event pointerEvent(int type, int x, int y) {
        Event event = new Event(type);
        event.pointer = true;
        event.x = x;
        event.y = y;
        // Example: a press at y 100 sets lastY to 100; a drag to y 130 then yields an event with
        // lastY 100 and leaves lastY at 130.
        event.lastY = this.lastY;
        this.lastY = y;
        return event;
    }

    private static boolean isFocusable(UIElement element) {
        return element.isInteractive()
                && (!(element instanceof CompositeComponent) || ((CompositeComponent) element).leaf);
    }

    public final void onPointerPressed(int x, int y) {
        // lastY is reset to the press point so the first event carries no movement from an earlier
        // gesture.
        this.lastY = y;
        this.dragged = false;
        Event event = pointerEvent(3, x, y);
        try {
            if (!this.popups.isEmpty()) {
                MenuScreen menu = (MenuScreen) this.popups.lastElement();
                if (menu.findAt(x, y) != null) {
                    event.target = menu;
                    menu.handleEvent(event);
                } else {
                    // A press outside the top popup closes every menu, and pressed stays null so
                    // the following drag and release do not reach the screen.
                    closeMenus();
                }
                this.pressed = null;
            } else if (this.content != null) {
                UIElement hit = this.content.findAt(x, y);
                this.pressed = hit;
                if (hit != null) {
                    event.target = hit;
                    hit.handleEvent(event);
                    // The press moves focus only when the element did not consume it and is not
                    // already selected.
                    if (!event.consumed && isFocusable(hit) && !hit.selected) {
                        UIElement.switchSelection(this.content.getSelected(), hit);
                    }
                }
            }
        } catch (Throwable t) {
            Bootstrap.getScreenManager().handleError(t);
        }
        repaint();
    }

    public final void onPointerDragged(int x, int y) {
        this.dragged = true;
        Event event = pointerEvent(4, x, y);
        try {
            if (!this.popups.isEmpty()) {
                MenuScreen menu = (MenuScreen) this.popups.lastElement();
                event.target = menu;
                menu.handleEvent(event);
            } else if (this.pressed != null) {
                event.target = this.pressed;
                this.pressed.handleEvent(event);
            }
        } catch (Throwable t) {
            Bootstrap.getScreenManager().handleError(t);
        }
        repaint();
    }

    /**
     * A release on the pressed element activates it, unless the pointer was dragged.
     */
    public final void onPointerReleased(int x, int y) {
        Event event = pointerEvent(5, x, y);
        try {
            if (!this.popups.isEmpty()) {
                MenuScreen menu = (MenuScreen) this.popups.lastElement();
                if (menu.findAt(x, y) != null) {
                    event.target = menu;
                    menu.handleEvent(event);
                }
            } else if (this.pressed != null && this.content != null) {
                UIElement hit = this.pressed;
                // pressed is cleared before handling, so a failing handler cannot leave a stale
                // target for the next gesture.
                this.pressed = null;
                event.target = hit;
                hit.handleEvent(event);
                // Activation needs an unconsumed release, no drag since the press, a focusable
                // element and the pointer still over it; sliding off a button and releasing
                // elsewhere activates nothing.
                if (!event.consumed && !this.dragged && isFocusable(hit) && this.content.findAt(x, y) == hit) {
                    activate(hit);
                }
            }
        } catch (Throwable t) {
            Bootstrap.getScreenManager().handleError(t);
        }
        repaint();
    }
}
