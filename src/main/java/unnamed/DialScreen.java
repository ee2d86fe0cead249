/*
 * A phone dialer form with a number field under a literal "+" and a 4x3 keypad of twelve keys,
 * whose labels and commands come from their positions in "0123456789*#". Digit, "*" and "#"
 * presses from the device keypad and taps on the digit buttons append that character to the number
 * field and relay it out. The on-screen "*" button is a Call button, and the on-screen "#" button
 * is a Clear button. onAction dials a non-empty number through CallDispatcher, empties the field
 * on Clear and goes back for any other command.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * Screen to dial a phone number
 */
public final class DialScreen extends FormScreen implements ButtonListener {

    private static final TableLayout keypadLayout = new TableLayout(2, 10, new LayoutCell[] {
        new LayoutCell(1, 0, 3)
    });
    private static final FlexLayout keyStyle =
        new FlexLayout(
            2, 2,
            new LayoutCell[] {
                new LayoutCell(0, 0, 3),
                new LayoutCell(1, 0, 3),
            });
    private static final TableLayout keyRowLayout = new TableLayout(2, 2, new LayoutCell[] {
        new LayoutCell(3, 30, 3),
        new LayoutCell(3, 30, 3),
        new LayoutCell(3, 30, 3),
    });

    // To group the keys
    private UIElement[] keys;
    private TextBoxScreen numberField;

    public DialScreen() {

        super(null, keypadLayout);

        setStyleName("dial");
        setScreenId("DialNumberScreen");

        // Number entry row
        CompositeComponent numberRow =
            new CompositeComponent(keyStyle);
        numberRow.addChild(TextLabel.createLiteral("+"));
        this.numberField =
            new TextBoxScreen("", "", 20, TextField.PHONENUMBER);
        numberField.enabled = true;
        numberRow.addChild(numberField);
        addItem(numberRow);

        // Create keys
        keys = new UIElement["0123456789*#".length()];
        UIElement key;
        for (int i = 0, l = "0123456789*#".length(); i < l; ++i) {
            String keyText =
                ("" + "0123456789*#".charAt(i)).intern();
            key = createKey(keyText);
            keys[i] = key;
        }

        // Key presses that reach the keypad panel are forwarded to this screen's keyPressed, so
        // typing still fills the number field while focus is on a keypad button.
        CompositeComponent panel = new CompositeComponent() {
            public final boolean keyPressed(int keyCode, int gameAction) {
                return DialScreen.this.keyPressed(keyCode, gameAction);
            }
        };
        panel.layout = keyRowLayout;

        // Add key rows
        CompositeComponent row = null;
        // Builds the display rows by walking "123456789*0#" three characters at a time, which
        // gives the rows 1-2-3, 4-5-6, 7-8-9 and *-0-#.
        for (int i = 0, l = "123456789*0#".length(); i < l; i += 3) {
            row = new CompositeComponent();
            row.enabled = true;

            // Add three keys
            for (int j = 0; j < 3; ++j) {
                // Maps a display character back to its slot in keys. For example, '0' at i=9, j=1
                // is index 0 of "0123456789*#".
                int keyIndex = "0123456789*#".indexOf("123456789*0#".charAt(i + j));
                row.addChild(keys[keyIndex]);
            }

            panel.addChild(row);
        }

        addItem(panel).enabled = true;
    }

    private UIElement createKey(String keyText) {

        boolean special = ("*#".indexOf(keyText) != -1);
        UIElement item;
        Object cmd;
        if (special) {
            String imgRes;
            // The assignment in the condition reuses special, so it stays true only for "*". "*"
            // then gets the Call command and "#" gets the Clear command.
            if (special = "*".equals(keyText)) {
                imgRes = "/call/okcall.png";
            } else {
                imgRes = "/call/clear.png";
            }

            // Create a label to hold the image
            ImageItem icon =
                new ImageItem(ImageCache.getImage(imgRes));
            icon.setStyleName("dial_lbl");
            icon.alignment = 1;
            item = icon;

            cmd = (special ? "Call" : "Clear");
        } else {
            // Just create the key
            TextLabel key =
                TextLabel.createLiteral(keyText);
            key.setStyleName("dial_lbl");
            key.anchor = 1;
            item = key;

            cmd = keyText;
        }

        item.padded = true;
        item.enabled = true;
        // data holds the command string that onButtonPressed reads: the digit itself, "Call" or
        // "Clear".
        item.data = cmd;

        item.setContainer(this);

        return item;
    }

    public final void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
    }

    public final boolean keyPressed(int keyCode, int gameAction) {

        // Remap keyCode and check if it translates in some key
        // to press
        int keyIndex = -1;
        // For '0' to '9' the index is the digit itself. For example, '7' (55) minus '0' (48) gives
        // keys[7]. The modulo leaves this range unchanged.
        if (keyCode >= '0' && keyCode <= '9') {
            keyIndex =
                ((keyCode - '0') % 10);
        } else if (keyCode == '#') {
            // '#' and '*' go to the same slots that createKey used, but here they append their
            // character instead of running Clear or Call.
            keyIndex = 11;
        } else if (keyCode == '*') {
            keyIndex = 10;
        }

        if (keyIndex != -1) {
            keys[keyIndex].scrollIntoView();

            // The command can be got from the key
            String number = numberField.text;
            number = number + "0123456789*#".charAt(keyIndex);
            numberField.text = number;
            numberField.relayout();

            return true;
        }

        // Any other key falls through to the form's default handling.
        return super.keyPressed(keyCode, gameAction);
    }

    /* (non-Javadoc)
     * @see unnamed.CommandHandler#onCommand(java.lang.String)
     */
    public final void onAction(String cmd) {
        ScreenManager ui =
            Bootstrap.getScreenManager();

        // Commands are compared by reference against string literals.
        if (cmd == "Call") {
            String number = numberField.text;
            // With an empty number, Call does nothing and the screen stays open.
            if (number != null && number.length() > 0) {
                CallDispatcher.callNumber(number, false);
                return;
            }
            return;
        } else if (cmd == "Clear") {
            numberField.text = "";
            numberField.relayout();
            return;
        }

        // Any command other than Call or Clear returns to the previous screen.
        ui.goBack();
    }

    /* (non-Javadoc)
     * @see unnamed.SelectionListener#onSelected(unnamed.Component)
     */
    public final void onButtonPressed(UIElement item) {
        if (item.data != null) {
            String cmd = (String) item.data;
            // Only the two special buttons carry these commands, and they go through onAction. Any
            // other key's data is its digit, which is appended to the number.
            if ("Call" == cmd || "Clear" == cmd) {
                onAction(cmd);
                return;
            }

            String number = numberField.text;
            number = number + cmd;
            numberField.text = number;
            numberField.relayout();
        }
    }

    /* (non-Javadoc)
     * @see unnamed.SplitPanel#getTitle()
     */
    public final String getTitle() {
        return "DialNumberScreen.Title";
    }
}
