/*
 * Dialog form with a wrapped message label and a column of buttons, each on its own row. Every
 * button's data holds its name. When a button is pressed, onButtonPressed passes that name to
 * onAction. Text buttons can later be reformatted in place, after which the form is laid out
 * again.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class DialogScreen
    extends FormScreen implements ButtonListener {

    private static final TableLayout dialogLayout = new TableLayout(
        2,
        4,
        new LayoutCell[] {
            new LayoutCell(3,
                80,
                3)
        }
        );

    private static final FlexLayout buttonLayout = new FlexLayout(2, 2, new LayoutCell[] {
                new LayoutCell(0, 0, 3),
                new LayoutCell(3, 80, 3)
            });
    private TextLabel body;

    /**
     * Creates new dialog
     */
    public DialogScreen() {
        this(null);
    }

    public DialogScreen(UIElement title) {

        super(title, dialogLayout);

        setStyleName("dlg");

        // The body label is added first, so it sits above every button.
        body = TextLabel.createBlank();

        body.anchor = 1;
        body.wrap = true;

        addItem(body);
    }

    public final void setMessage(LocalizedText text) {

        body.text = text;

        String textString = (text == null) ? null : text.getText();

        // An empty or null message hides the body so it takes no space.
        body.setHidden(textString == null || textString.length() == 0);
    }

    /**
     * Adds button to dialog
     * @param buttonName user data of button
     * @param label label to show on button
     */
    public final UIElement addButton(String buttonName, TextLabel label, Image icon) {

        CompositeComponent button = new CompositeComponent(buttonLayout);

        button.setStyleName("dlg_btn");
        button.padded = true;
        button.leaf = true;
        // The name stored here comes back through onButtonPressed as the action string.
        button.data = buttonName;
        button.setContainer(this);

        ImageItem imageItem = new ImageItem();

        if (icon != null) {
            imageItem.image = icon;
        }

        button.addChild(imageItem);
        label.setStyleName("dlg_btn_lbl");
        label.anchor = 1;

        button.addChild(label);
        // endRow right after addToRow gives each button a row of its own. getLastChild then
        // returns this button.
        addToRow(button);
        endRow();

        return getLastChild();
    }

    public final UIElement addIconButton(String name, Image icon) {

        // The label key is "X." followed by the name, so "Yes" looks up "X.Yes".
        TextLabel label = TextLabel.createPlain(new StringBuffer().append("X.").append(name).toString());

        return addButton(name, label, icon);
    }

    public final UIElement addLocalizedButton(String name) {

        TextLabel label = TextLabel.createPlain(new StringBuffer().append("X.").append(name).toString());

        return addButton(name, label, null);
    }

    public final UIElement addTextButton(String name, LocalizedText text, Image icon) {
        return addButton(name, new TextLabel(text), icon);
    }

    /**
     * Reaches the label through child 0 and then that container's child 1. It re-formats the label
     * with its own key and args, then lays the form out again because the text size may change.
     */
    public final void formatButtonLabel(UIElement item, Object[] args) {

        CompositeComponent button = (CompositeComponent) item;
        CompositeComponent labelCnt = (CompositeComponent) button.childAt(0);
        TextLabel label = (TextLabel) labelCnt.childAt(1);

        label.setFormatted(label.getTextKey(), args);
        super.relayout();
    }

    public final void onButtonPressed(UIElement button) {

        // Buttons without data are ignored.
        if (button.data != null) {
            this.onAction((String) button.data);
        }
    }
}
