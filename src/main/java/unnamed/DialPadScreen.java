package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

/**
 * DialPadScreen contains an interactive emulator for dialing mobile numbers on a keypad.
 */
public final class DialPadScreen extends FormScreen implements ListHandler, ButtonListener
{
	/** Displays a mobile number and number buttons the user can press. */
	private static final TableLayout rowLayout = new TableLayout(2, 10,
		new LayoutCell[] {
			new LayoutCell(1, 0, 3),
		});

	/** Name over number, for each row. */
	private static final FlexLayout buttonLayout = new FlexLayout(2, 2,
		new LayoutCell[] {
			new LayoutCell(0, 0, 3),
			new LayoutCell(1, 0, 3),
		});

	/** Format buttons into a grid of 3 by 4. */
	private static final TableLayout gridLayout = new TableLayout(2, 2,
		new LayoutCell[] {
			new LayoutCell(3, 30, 3),
			new LayoutCell(3, 30, 3),
			new LayoutCell(3, 30, 3),
		});

	/** Number buttons are translated when the user presses them. */
	private static final String DIGITS = "0123456789*#";

	/** Draw these buttons one at a time to produce a number. */
	private UIElement[] keys;

	private TextBoxScreen numberField;

	public DialPadScreen() {
		super(null, rowLayout);

		setStyleName("dial");
		setScreenId("DialNumberScreen");
		keypadMode = true;

		// Mobile number
		CompositeComponent upperPanel = new CompositeComponent(buttonLayout);
		upperPanel.addChild(TextLabel.createLiteral("+"));
		numberField = new TextBoxScreen("DialNumberScreen.Title", "", 20, TextField.PHONENUMBER);
		numberField.enabled = true;
		upperPanel.addChild(numberField);

		this.addItem(upperPanel);

		// Number buttons
		keys = new UIElement[DIGITS.length()];
		for (int i = 0, len = DIGITS.length(); i < len; i++) {
			// Labels are interned so they compare by reference with string literals.
			String label = new StringBuffer().append("").append(DIGITS.charAt(i)).toString().intern();
			keys[i] = createKey(label);
		}

		// Panel for arranging buttons in a grid
		CompositeComponent container = new CompositeComponent() {
			public boolean keyPressed(int key, int repeat) {
				return DialPadScreen.this.keyPressed(key, repeat);
			}};
		container.layout = gridLayout;

		// Buttons are laid out in keypad order
		final String CALLING_ORDER = "123456789*0#";
		// Grid rows are 1 2 3, 4 5 6, 7 8 9, * 0 #; each row of three becomes one panel.
		for (int i = 0; i < CALLING_ORDER.length(); i += 3) {
			CompositeComponent panel = new CompositeComponent();
			panel.enabled = true;
			for (int j = 0; j < 3; j++) {
				int k = DIGITS.indexOf(CALLING_ORDER.charAt(i + j));
				panel.addChild(keys[k]);
			}
			container.addChild(panel);
		}

		// Add the panel of buttons to this screen
		this.addItem(container).enabled = true;
	}

	/**
	 * Creates a dial pad entry key.
	 * Each key is mapped to a single-character label. Some keys may contain an icon.
	 *
	 * @param  label logical key identifier
	 * @return Drawable keypad entry
	 */
	private UIElement createKey(String label)
	{
		UIElement frame;
		Object tag;

		// "#" goes back, "*" calls
		if ("*#".indexOf(label) != -1) {
			boolean isStar = "*".equals(label);

			// Image label
			String iconPath = (isStar ? "/call/okcall.png" : "/call/backspace.png");
			ImageItem icon = new ImageItem(ImageCache.getImage(iconPath));
			icon.setStyleName("dial_lbl");
			icon.alignment = 1;

			frame = icon;
			// These tags are the literals that onButtonPressed and onAction compare against.
			tag = isStar ? "Call" : "Backspace";
		}

		// Text label simply appends a number
		else {
			TextLabel text = TextLabel.createLiteral(label);
			text.setStyleName("dial_lbl");
			text.anchor = 1;

			frame = text;
			tag = label;
		}

		// Keys contain mnemonic labels
		frame.padded = true;
		frame.enabled = true;
		// Tag read back by onButtonPressed.
		frame.data = tag;
		frame.setContainer(this);

		return frame;
	}

	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
	}

	public void handleEvent(Event ev)
	{
		// Only digits may be typed into the number field
		if (ev.target == numberField && ev.type == 8) {
			if (ev.keyCode < Canvas.KEY_NUM0) {
				return;
			}
			if (ev.keyCode > Canvas.KEY_NUM9) {
				return;
			}
		}
		super.handleEvent(ev);
	}

	/**
	 * Translates digit, star and pound key presses to buttons.
	 * @param key the type of action to handle
	 * @param repeat if the key was just pressed
	 * @return true if the key was handled here, otherwise what the parent returns
	 */
	public boolean keyPressed(int key, int repeat)
	{
		int index = -1;

		// Map keypad codes to button indices
		if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
			// KEY_NUM0 to KEY_NUM9 are consecutive, so the offset gives the index in DIGITS: key 5
			// gives index 5.
			index = key - Canvas.KEY_NUM0;
		}
		else if (key == Canvas.KEY_POUND) {
			index = 11;
		}
		else if (key == Canvas.KEY_STAR) {
			// Hardware star and pound append their characters, while the on-screen star and pound
			// call and erase.
			index = 10;
		}

		// Map the appropriate digit
		if (index != -1) {
			keys[index].scrollIntoView();
			String number = numberField.text;
			number = new StringBuffer().append(number).append(DIGITS.charAt(index)).toString();
			numberField.text = number;
			numberField.relayout();
			return true;
		}
		else {
			return super.keyPressed(key, repeat);
		}
	}

	/**
	 * Interprets the softkey commands for removing characters and dialing a number.
	 * @param cmd one of the following actions: Call, Backspace, Clear; anything else goes back
	 */
	public void onAction(String cmd)
	{
		ScreenManager screens = Bootstrap.getScreenManager();

		// Call, if any digits in box
		if (cmd == "Call") {
			// Nothing is dialed while the field is empty.
			String number = numberField.text;
			if (number != null && number.length() > 0) {
				CallManager.callNumber(number, false);
			}
		}
		// Remove last entered digit
		else if (cmd == "Backspace") {
			String number = numberField.text;
			if (number != null && number.length() > 0) {
				number = number.substring(0, number.length() - 1);
				numberField.text = number;
				numberField.relayout();
			}
		}
		// Empty string, not a string with a ' ' in it
		else if (cmd == "Clear") {
			numberField.text = "";
			numberField.relayout();
		}
		// Any other command goes back to the previous screen
		else {
			screens.goBack();
		}
	}

	/**
	 * Translates buttons to characters, placing them in the mobile number string.
	 */
	public void onButtonPressed(UIElement btn)
	{
		if (btn.data == null) {
			return;
		}

		String logicalId = (String) btn.data;
		// Reference comparison holds because the tags are the literals set in createKey.
		if ("Call" == logicalId || "Backspace" == logicalId) {
			onAction(logicalId);
		}

		// Type the character
		else {
			String number = numberField.text;
			// Any other tag is a digit label and is appended as typed.
			number = new StringBuffer().append(number).append(logicalId).toString();
			numberField.text = number;
			numberField.relayout();
		}
	}

	public String getTitle() { return "DialNumberScreen.Title"; }

	/** The number typed before stays in the field. */
	public void setItem(Object item) {
	}
}
