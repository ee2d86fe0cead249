/*
 * Shows a wrapping hint and, on one row, a label and a numeric text box that takes up to 100
 * chars, then hands the caller a KeyedValue that pairs an action code with the entered code.
 * takeResult waits on the monitor until onAction signals it, and reset prepares the screen for
 * another round.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * Collects an activation code. onAction stores the chosen action with the trimmed code, and
 * takeResult returns it.
 */
public final class ActivationScreen
    extends FormScreen
    implements ListHandler
{
    private static final TableLayout layout =
        new TableLayout(2, 2, new LayoutCell[] {
            new LayoutCell(0, 0, 10),
            new LayoutCell(1, 0, 6)
        });
    private TextBoxScreen codeField;
    private Monitor waiter = new Monitor();
    private KeyedValue result;

    public ActivationScreen() {
        super(null, layout);
        setScreenId("ActivationScreen");
        setStyleName("bold");
        TextLabel label = TextLabel.createPlain("ActivationScreen.Hint");
        label.setStyleName("hint");
        label.wrap = true;
        addItem(label);
        label = TextLabel.createPlain("ActivationScreen.Code");
        addToRow(label);
        this.codeField = (TextBoxScreen)addToRow(new TextBoxScreen("ActivationScreen.Code", "", 100, TextField.NUMERIC));
        endRow();
    }

    
    /**
     * Clears the code left over from a previous round, along with the monitor's state.
     */
    public final void reset() {
        this.codeField.text = "";
        this.waiter.reset();
    }

    public final void onAction(String action) {
        // Resend maps to 0, Save to 1 and any other action to 2.
        this.result = new KeyedValue(action == "Resend" ? 0 : (action == "Save" ? 1 : 2), this.codeField.text.trim());
        // The result is stored before signalling the monitor that takeResult waits on.
        this.waiter.signal();
    }

    public final KeyedValue takeResult() {
        this.waiter.await(0L);
        return this.result;
    }

    public final String getTitle() {
        return "ActivationScreen.Title";
    }

    public final void setItem(Object item) {
    }

}
