package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Screen;

/**
 * A field edited on a platform screen: activating it shows createScreen() with OK and Cancel. OK
 * keeps the value when acceptValue() accepts it; both return to the main canvas.
 */
public abstract class ConfirmScreen extends UIElement implements CommandListener {
    /** Read only: the field is shown but not edited. */
    public boolean readOnly;
    private Command okCommand;
    private Command cancelCommand;

    public ConfirmScreen(String styleName) {
        super(styleName, true);
    }

    public abstract Screen createScreen();

    /**
     * Takes the value from the platform screen; false keeps that screen open.
     */
    public abstract boolean acceptValue();

    /**
     * A container set on the field takes the activation; otherwise an editable field opens its
     * editor.
     */
    public boolean notifyContainer() {
        if (super.notifyContainer()) {
            return true;
        }
        if (this.readOnly || !this.enabled) {
            return false;
        }
        showEditor();
        return true;
    }

    public final void showEditor() {
        Screen screen = createScreen();
        this.okCommand = new Command(Messages.getMessage("X.OK"), Command.OK, 1);
        this.cancelCommand = new Command(Messages.getMessage("X.Cancel"), Command.CANCEL, 2);
        screen.addCommand(this.okCommand);
        screen.addCommand(this.cancelCommand);
        screen.setCommandListener(this);
        Bootstrap.getScreenManager().showDisplayable(screen);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand && !acceptValue()) {
            return;
        }
        ScreenManager screenManager = Bootstrap.getScreenManager();
        screenManager.showDisplayable(screenManager.mainView);
        relayout();
    }
}
