package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * A canvas that can show its commands as buttons on a custom menu bar at the
 * bottom of the screen.
 */
public abstract class CustomMenuCanvas extends Canvas {

    // Paint context for directing drawing
    private GraphicsContext painter = new GraphicsContext(null);
    // Menu bar enabled if the current phone has a pointer and config allows it
    private boolean menuEnabled = super.hasPointerEvents() &&
            ConfigManager.getBoolean("CustomMenuBar.enable") && !Bootstrap.isCustomMenuEnabled();
    private static final WeightedLayout menuLayout = new WeightedLayout(2, 1, new LayoutCell[] {
        new LayoutCell(0,    0,    6),
        new LayoutCell(0,    0,    10),
    });
    private CompositeComponent menuBar;
    // Buttons to hold commands
    private TextLabel leftButton;
    private TextLabel rightButton;
    // User defined commands for left/right buttons
    private Command leftCommand;
    private Command rightCommand;
    // Command listener to receive command events
    private CommandListener commandListener;
    // Remember active button and its command
    public TextLabel activeButton;
    public Command activeCommand;

    /**
     * menuEnabled is fixed at field initialization, before this body runs, and never changes.
     * Every override below branches on it.
     */
    public CustomMenuCanvas() {
        if (menuEnabled) {
            // Enable fullscreen mode and create the menu bar
            setFullScreenMode(true);
            menuBar = new CompositeComponent(menuLayout);
            menuBar.setStyleName("menubar");
            // Implicitly handle touch events to receive pointer events
            menuBar.enabled = true;
            // Create buttons for placing menu commands
            leftButton = createMenuButton();
            rightButton = createMenuButton();
            // When CustomMenu.left is true the left button is added first, otherwise the right one
            // is.
            final boolean flipped = ConfigManager.getBoolean("CustomMenu.left");
            menuBar.addChild(flipped ? leftButton : rightButton);
            menuBar.addChild(flipped ? rightButton : leftButton);
            leftCommand = rightCommand = null;
            // Arrange menu bar by setting location and size
            final int w = super.getWidth(), h = super.getHeight();
            // Arranged against the full canvas height from super.getHeight(), not the reduced
            // getHeight().
            menuBar.layout(1, w, 0, h);
            // Menu should always be at the bottom of the screen
            menuBar.y = h - menuBar.height;
            // Buttons stay dimmed until a command is assigned
            leftButton.enabled = rightButton.enabled = false;
        }
    }

    /**
     * This force the canvas to call <code>sizeChanged()</code>.
     */
    public final void refreshSize() {
        final int h = super.getHeight();
        // Passes the full height, and sizeChanged works out the content height itself.
        sizeChanged(super.getWidth(), h);
    }

    /**
     * When the size of the canvas is changed, reposition the menu bar.
     * 
     * @param w the new width in pixels of the displayable area of the canvas
     * @param h the new height in pixels of the displayable area of the canvas
     */
    public void sizeChanged(int w, int h) {
        // Base implementation does nothing
        super.sizeChanged(w, h);
        // arrange updates menuBar.height, which the overridden getHeight() then subtracts. A 320
        // px canvas with a 40 px bar calls onResize with 280.
        if (menuEnabled) {
            menuBar.layout(1, w, 0, h);
            // Menu should always be at the bottom of the screen
            menuBar.y = h - menuBar.height;
        }
        // Call custom screen resize code with the height left over after
        // the menu bar
        onResize(w, getHeight());
        repaint();
    }

    /**
     * This is called when the canvas detects and subtracts menu height from
     * the total height.
     */
    public void onResize(int w, int h) {
        // Do nothing in base implementation
    }

    /**
     * Create a custom button to display a menu item.
     */
    private static TextLabel createMenuButton() {
        final TextLabel button = TextLabel.createLiteral(" ");
        button.setStyleName("menubar_btn");
        button.anchor = 1;
        // Implicitly handle touch events to receive pointer events
        button.enabled = true;
        return button;
    }

    /**
     * Set the command listener to receive command events. Called by the user.
     * 
     * @param l
     */
    public void setCommandListener(CommandListener l) {
        if (menuEnabled) {
            commandListener = l;
        } else {
            super.setCommandListener(l);
        }
    }

    /**
     * Gets the height of this <code>Canvas</code> in pixels, less the height
     * of the menu bar when it is shown.
     * 
     * @return the height of the <code>Canvas</code>
     */
    public int getHeight() {
        // The content area is 0..getHeight(), and the bar starts right below it.
        int h = super.getHeight();
        if (menuEnabled) h -= menuBar.height;
        return h;
    }

    /**
     * Draws the menu bar, if any, and then the contents of the canvas.
     * 
     * @param g
     */
    public final void paint(final Graphics g) {
        // One GraphicsContext is reused, rewrapped around the Graphics of each paint call.
        painter.setGraphics(g);
        // Paint menu bar if supported
        if (menuEnabled) {
            menuBar.paint(painter);
            // We need to update canvas height so it does not paint over menu
            painter.setClip(0, 0, getWidth(), getHeight());
        }
        // When the menu is enabled, drawing here is clipped to the area above the bar.
        paintContent(painter);
    }

    /**
     * Actually draws the canvas.
     *
     * @param g
     */
    public abstract void paintContent(GraphicsContext g);

    /**
     * Add user defined button to the menu bar. Call this by the user.
     * 
     * @param cmd
     */
    public void addCommand(final Command cmd) {
        // With the menu enabled the command never reaches the Canvas. SCREEN and OK go to the left
        // button and all other types to the right. Each side holds one command, so a later one
        // replaces the earlier.
        if (menuEnabled) {
            final NamedTask cmdTask = new NamedTask("addCommand") {
                public Command command = cmd;
                public CommandListener listener;
                public final void run() {
                    // Add command to menu bar
                    final int type = command.getCommandType();
                    if (type == Command.SCREEN ||
                            type == Command.OK) {
                        setLeftCommand(CustomMenuCanvas.this, command);
                        updateMenuButton(CustomMenuCanvas.this, getLeftButton(CustomMenuCanvas.this), getLeftCommand(CustomMenuCanvas.this));
                    } else {
                        setRightCommand(CustomMenuCanvas.this, command);
                        updateMenuButton(CustomMenuCanvas.this, getRightButton(CustomMenuCanvas.this), getRightCommand(CustomMenuCanvas.this));
                    }
                }
            };
            // The assignment happens in a task run by Bootstrap.runTask.
            Bootstrap.runTask(cmdTask);
        } else {
            super.addCommand(cmd);
        }
    }

    /**
     * Remove user defined button to the menu bar. Call this by the user.
     * 
     * @param cmd
     */
    public void removeCommand(final Command cmd) {
        // Only clears a side whose current command is cmd, and any other command is ignored. The
        // button is dimmed but keeps its label.
        if (menuEnabled) {
            final NamedTask cmdTask = new NamedTask("removeCommand") {
                public Command command = cmd;
                public CommandListener listener;
                public final void run() {
                    // Remove command from menu bar
                    if (command == getRightCommand(CustomMenuCanvas.this)) {
                        setRightCommand(CustomMenuCanvas.this, null);
                        disableMenuButton(CustomMenuCanvas.this, getRightButton(CustomMenuCanvas.this));
                    } else if (command == getLeftCommand(CustomMenuCanvas.this)) {
                        setLeftCommand(CustomMenuCanvas.this, null);
                        disableMenuButton(CustomMenuCanvas.this, getLeftButton(CustomMenuCanvas.this));
                    }
                }
            };
            Bootstrap.runTask(cmdTask);
        } else {
            super.removeCommand(cmd);
        }
    }

    private void updateButton(final TextLabel button, final Command cmd) {
        // Three spaces on each side pad the label. The bar is laid out again because its width can
        // change.
        button.setLiteral("   " + cmd.getLabel() + "   ");
        button.enabled = true;
        menuBar.relayout();
        repaint(menuBar.x, menuBar.y, menuBar.width, menuBar.height);
    }

    /**
     * Dims the button and leaves its text as it was.
     */
    private void disableButton(final TextLabel button) {
        button.enabled = false;
        repaint(menuBar.x, menuBar.y, menuBar.width, menuBar.height);
    }

    /**
     * A press on the bar only records the button and its command, and nothing is dispatched until
     * release. Without a listener, presses on the bar go to onPointerDown.
     */
    public final void pointerPressed(int x, int y) {
        UIElement b;
        if (menuEnabled && (b = menuBar.findAt(x, y)) != null
                && commandListener != null) {
            if (b == leftButton) {
                activeButton = leftButton;
                activeCommand = leftCommand;
            } else if (b == rightButton) {
                activeButton = rightButton;
                activeCommand = rightCommand;
            }
        } else {
            onPointerDown(x, y);
        }
    }

    /**
     * The listener is captured when the task is built. commandAction receives null as the
     * displayable.
     */
    private void dispatchCommand(final Command cmd) {
        final NamedTask cmdTask = new NamedTask("doCommand") {
            public Command command = cmd;
            public CommandListener listener = commandListener;
            public final void run() {
                if (listener != null) listener.commandAction(command, null);
            }
        };
        Bootstrap.runTask(cmdTask);
    }

    public void onPointerDown(int x, int y) {
        // Do nothing in base implementation
    }

    /**
     * The active state is cleared on every release over the bar, matched or not.
     */
    public final void pointerReleased(int x, int y) {
        UIElement b;
        if (menuEnabled && (b = menuBar.findAt(x, y)) != null) {
            // Prevent spurious user clicks by making sure user presses
            // button before using the command
            if (commandListener != null && activeButton == b) {
                dispatchCommand(activeCommand);
            }
            activeButton = null;
            activeCommand = null;
        } else {
            onPointerUp(x, y);
        }
    }

    public void onPointerUp(int x, int y) {
        // Do nothing in base implementation
    }

    public final void pointerDragged(int x, int y) {
        UIElement b;
        // Drags over the bar are swallowed.
        if (menuEnabled && (b = menuBar.findAt(x, y)) != null) {
            // Do nothing
        } else {
            onPointerDrag(x, y);
        }
    }

    public void onPointerDrag(int x, int y) {
        // Do nothing in base implementation
    }

    /**
     * Static accessors used by the anonymous command tasks.
     */
    public static Command setLeftCommand(final CustomMenuCanvas canvas,
            final Command cmd) {
        return canvas.leftCommand = cmd;
    }

    public static TextLabel getLeftButton(final CustomMenuCanvas canvas) {
        return canvas.leftButton;
    }

    public static Command getLeftCommand(final CustomMenuCanvas canvas) {
        return canvas.leftCommand;
    }

    public static void updateMenuButton(final CustomMenuCanvas canvas,
            final TextLabel btn, final Command cmd) {
        canvas.updateButton(btn, cmd);
    }

    public static Command setRightCommand(final CustomMenuCanvas canvas,
            final Command cmd) {
        return canvas.rightCommand = cmd;
    }

    public static TextLabel getRightButton(final CustomMenuCanvas canvas) {
        return canvas.rightButton;
    }

    public static Command getRightCommand(final CustomMenuCanvas canvas) {
        return canvas.rightCommand;
    }

    public static void disableMenuButton(final CustomMenuCanvas canvas,
            final TextLabel btn) {
        canvas.disableButton(btn);
    }
}
