/*
 * A Canvas base class that can draw its own two-button soft-key bar at the bottom of the screen
 * instead of the platform command bar. It does so only on pointer devices with
 * CustomMenuBar.enable set and Bootstrap's custom menu off, and then goes full screen. In that
 * mode addCommand, removeCommand and setCommandListener are routed to the bar; otherwise they go
 * to the Canvas. getHeight shrinks by the bar's height so subclasses paint above it through
 * paintContent. A press and release on the same bar button fires that button's command, and other
 * pointer events reach the on* hooks that subclasses override.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public abstract class MenuBarCanvas extends Canvas {
    private GraphicsContext painter;
    private boolean usesMenuBar;
    private CompositeComponent menuBar;
    private TextLabel leftButton;
    private TextLabel rightButton;
    private Command leftCommand;
    private Command rightCommand;
    private CommandListener commandListener;
    /**
     * These record the bar button touched on press and its command, so that a release over the
     * same button can dispatch the command.
     */
    public TextLabel pressedButton;
    public Command pressedCommand;
    private static final FlexLayout menuLayout = new FlexLayout(2, 1,
        new LayoutCell[]{
            new LayoutCell(0, 0, 6),
            new LayoutCell(0, 0, 10)
        });

    public MenuBarCanvas() {
        painter = new GraphicsContext(null);
        usesMenuBar = super.hasPointerEvents() && ConfigManager.getBoolean("CustomMenuBar.enable") && !Bootstrap.isCustomMenuEnabled();
        if (usesMenuBar) {
            setFullScreenMode(true);
            menuBar = new CompositeComponent(menuLayout);
            menuBar.setStyleName("menubar");
            menuBar.padded = true;
            leftButton = createMenuButton();
            rightButton = createMenuButton();
            // CustomMenu.left decides the child order, putting leftButton first when it is set.
            if (ConfigManager.getBoolean("CustomMenu.left")) {
                menuBar.addChild(leftButton);
                menuBar.addChild(rightButton);
            } else {
                menuBar.addChild(rightButton);
                menuBar.addChild(leftButton);
            }
            leftCommand = null;
            rightCommand = null;
            int h = super.getHeight();
            int w = super.getWidth();
            // The layout runs before y is set because it yields menuBar.height. The bar's top is
            // the screen height minus that height: a 320-pixel screen with a 40-pixel bar gives y
            // 280.
            menuBar.layout(1, w, 0, h);
            // the menu bar sits at the bottom of the screen
            menuBar.y = h - menuBar.height;
            // Both buttons start hidden, and addCommand reveals the one it fills.
            leftButton.hidden = true;
            rightButton.hidden = true;
        }
    }

    /**
     * Passes the full canvas height, not the reduced one, so sizeChanged can lay out the bar
     * against the whole screen.
     */
    public final void relayoutToSize() {
        int h = super.getHeight();
        sizeChanged(super.getWidth(), h);
    }

    public void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);
        if (usesMenuBar) {
            menuBar.layout(1, w, 0, h);
            menuBar.y = h - menuBar.height;
        }
        // getHeight() here is this class's override, so onLayout receives the full width but only
        // the height above the bar.
        onLayout(w, getHeight());
        super.repaint();
    }

    public void onLayout(int w, int h) {
    }

    /**
     * The host's full repaint stops at getHeight(), above the bar, and a repaint asked for while
     * another canvas is current is dropped; so once this canvas is current again, the bar is
     * repainted.
     */
    protected void showNotify() {
        if (usesMenuBar) {
            Bootstrap.runOnUi(new Runnable() {
                public void run() {
                    repaint(menuBar.x, menuBar.y, menuBar.width, menuBar.height);
                }
            });
        }
    }

    private static TextLabel createMenuButton() {
        TextLabel button = TextLabel.createLiteral(" ");
        button.setStyleName("menubar_btn");
        button.anchor = 1;
        button.padded = true;
        button.enabled = true;
        return button;
    }

    public void setCommandListener(CommandListener cl) {
        if (usesMenuBar) {
            commandListener = cl;
        } else {
            super.setCommandListener(cl);
        }
    }

    /**
     * In bar mode this reports the area left for content: 320 minus a 40-pixel bar returns 280.
     * The constructor and relayoutToSize call super.getHeight() when they need the full height.
     */
    public int getHeight() {
        int h = super.getHeight();
        if (usesMenuBar) {
            h -= menuBar.height;
        }
        return h;
    }

    public final void paint(Graphics g) {
        painter.setGraphics(g);
        if (usesMenuBar) {
            // The bar is painted first, then the clip is narrowed to the content area so
            // paintContent cannot draw over the bar.
            menuBar.paint(painter);
            painter.clipRect(0, 0, getWidth(), getHeight());
        }
        paintContent(painter);
    }

    public abstract void paintContent(GraphicsContext gc);

    public void addCommand(Command cmd) {
        if (usesMenuBar) {
            // A command of type MainCanvas.PRIMARY goes to the left button and any other type goes
            // to the right. Each side holds one command, so a later command for the same side
            // replaces the earlier one.
            if (cmd.getCommandType() == MainCanvas.PRIMARY) {
                leftCommand = cmd;
                setButtonCommand(leftButton, leftCommand);
            } else {
                rightCommand = cmd;
                setButtonCommand(rightButton, rightCommand);
            }
        } else {
            super.addCommand(cmd);
        }
    }

    public void removeCommand(Command cmd) {
        if (usesMenuBar) {
            // Only a command currently held by one side clears that button; other commands are
            // ignored in bar mode.
            if (cmd == rightCommand) {
                rightCommand = null;
                hideButton(rightButton);
            } else if (cmd == leftCommand) {
                leftCommand = null;
                hideButton(leftButton);
            }
        } else {
            super.removeCommand(cmd);
        }
    }

    private void setButtonCommand(TextLabel button, Command cmd) {
        // The label is padded with three spaces on each side to widen the button, and the bar is
        // laid out again because the label's width changed.
        button.setLiteral("   " + cmd.getLabel() + "   ");
        button.hidden = false;
        menuBar.relayout();
        super.repaint(menuBar.x, menuBar.y, menuBar.width, menuBar.height);
    }

    private void hideButton(TextLabel button) {
        button.hidden = true;
        super.repaint(menuBar.x, menuBar.y, menuBar.width, menuBar.height);
    }

    public final void pointerPressed(int x, int y) {
        if (!usesMenuBar) {
            onPointerPressed(x, y);
            return;
        }
        // A press on a bar button is recorded only when a listener is set. A press on the bar away
        // from both buttons records nothing. A press outside the bar, or any press with no
        // listener, goes to onPointerPressed.
        UIElement hit = menuBar.findAt(x, y);
        if (hit != null && commandListener != null) {
            if (hit == leftButton) {
                pressedButton = leftButton;
                pressedCommand = leftCommand;
            } else if (hit == rightButton) {
                pressedButton = rightButton;
                pressedCommand = rightCommand;
            }
        } else {
            onPointerPressed(x, y);
        }
    }

    private void dispatchCommand(Command cmd) {
        if (commandListener != null) {
            // The platform's Displayable argument is passed as null.
            commandListener.commandAction(cmd, null);
        }
    }

    public void onPointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
        if (!usesMenuBar) {
            onPointerReleased(x, y);
            return;
        }
        UIElement hit = menuBar.findAt(x, y);
        if (hit != null) {
            // The command fires only if the release lands on the same button that was pressed.
            // Releasing anywhere else on the bar just clears the recorded press. A release outside
            // the bar goes to the hook and leaves the press recorded.
            if (commandListener != null && pressedButton == hit) {
                dispatchCommand(pressedCommand);
            }
            pressedButton = null;
            pressedCommand = null;
        } else {
            onPointerReleased(x, y);
        }
    }

    public void onPointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
        if (!usesMenuBar) {
            onPointerDragged(x, y);
            return;
        }
        UIElement hit = menuBar.findAt(x, y);
        // Drags over the bar are swallowed and never reach onPointerDragged.
        if (hit != null) {
            return;
        }
        onPointerDragged(x, y);
    }

    public void onPointerDragged(int x, int y) {
    }
}
