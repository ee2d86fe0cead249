package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * Edits and saves contacts. Essentially just a form with some contact-specific logic.
 */
public final class ContactDetailScreen extends FormScreen implements ListHandler, InputValidator
{
	/** Place all fields in a vertical list. */
	private static final TableLayout layout = new TableLayout(2, 2,
		new LayoutCell[] {
			new LayoutCell(0, 0, 10),
			new LayoutCell(1, 0, 6),
		});

	private TextBoxScreen nameField;
	private TextBoxScreen mobileField;
	private TextLabel statusItem;
	private TextBoxScreen emailField;

	/**
	 * True when the loaded contact has no number yet; only then is the number editable and
	 * checked.
	 */
	private boolean isNew;

	/** Item being created or edited. */
	private ProfileItem contact;

	private ContactManager contactBook;

	public ContactDetailScreen() {
		super(null, layout);

		setStyleName("bold");
		setScreenId("ContactDetailScreen");
		contactBook = Bootstrap.getContactManager();

		// "Name:"
		addToRow(TextLabel.createPlain("ContactDetailScreen.Name"));

		// Input values will go into here
		nameField = (TextBoxScreen) addToRow(new TextBoxScreen("ContactDetailScreen.Name", "", 100, 0));
		endRow();

		// "Mobile number:"
		addToRow(TextLabel.createPlain("ContactDetailScreen.Mobile"));

		// Input values will go into here
		mobileField = (TextBoxScreen) addToRow(new TextBoxScreen("ContactDetailScreen.Mobile", "", 20, TextField.PHONENUMBER));
		endRow();

		// Validation hint for the mobile number
		statusItem = TextLabel.createEmpty();
		statusItem.setStyleName("hint");
		statusItem.wrap = true;
		addItem(statusItem);

		mobileField.validator = this;

		// "Email Address:"
		addToRow(TextLabel.createPlain("RegisterScreen.Email"));

		// Optional email field
		emailField = (TextBoxScreen) addToRow(new TextBoxScreen("RegisterScreen.Email", "", 100, TextField.EMAILADDR));
		endRow();
	}

	public boolean validate(UIElement field, String text)
	{
		// The hint is shown and worked out only while isNew is set.
		statusItem.setHidden(!isNew);
		if (!isNew) {
			return true;
		}

		// Extract some basic info from the mobile number
		statusItem.removeStyleName("error").removeStyleName("hint").removeStyleName("valid");
		String digits = TextUtil.digitsOnly(text);
		// A leading 0 is checked on the raw text, so a local-format number is refused even when it
		// has enough digits.
		if (text != null && text.startsWith("0")) {
			statusItem.setText("Error.Mobile.Local");
			statusItem.setStyleName("error");
		}
		else if (digits == null || digits.length() < ConfigManager.getInt("phone.min.length", 9)) {
			statusItem.setText("Hint.Mobile");
			statusItem.setStyleName("hint");
		}
		else {
			// Country code
			String[] countryName = new String[1];
			String countryCode = CountryCodes.findCountry(digits, countryName);
			if (null == countryCode) {
				statusItem.setText("Hint.Mobile");
				statusItem.setStyleName("hint");
			}
			else {
				// Country name
				statusItem.setFormatted("Hint.DetectedCountry", new Object[] {
					countryName[0], countryCode
				});
				statusItem.setStyleName("valid");
			}
		}
		// Always accepts the input; the checks only update the hint.
		return true;
	}

	public void onAction(String cmd)
	{
		// A failed check returns and keeps the form open; every other command only goes back.
		ScreenManager screens = Bootstrap.getScreenManager();

		// Validate and save the contact
		if (cmd == "Save") {
			// Require a name for this contact
			String name = nameField.text;
			// Names under three characters are refused.
			if (name == null || name.length() < 3) {
				nameField.scrollIntoView();
				ScreenManager.showAlert("X.Help", LocalizedText.ofKey("ContactDetailScreen.Help.Name"), -2, null);
				return;
			}

			String rawNumber = mobileField.text;
			// Same leading-0 rule as validate, here blocking the save.
			if (rawNumber != null && rawNumber.startsWith("0")) {
				mobileField.scrollIntoView();
				ScreenManager.showAlert("X.Help", LocalizedText.ofKey("Error.Mobile.Local"), -2, null);
				return;
			}

			// Require a valid mobile number
			String number = TextUtil.digitsOnly(rawNumber);
			if (number == null || number.length() < ConfigManager.getInt("phone.min.length", 9)) {
				mobileField.scrollIntoView();
				ScreenManager.showAlert("X.Help", LocalizedText.ofKey("Help.Mobile"), -2, null);
				return;
			}

			// Require a unique phone number
			ProfileItem existing = contactBook.findContact(number);
			// The number may match only the contact being edited, compared by identity.
			boolean duplicate = (existing != null && contact != existing);
			if (duplicate) {
				mobileField.scrollIntoView();
				ScreenManager.showAlert("X.Help", LocalizedText.ofKey("ContactDetailScreen.Help.Duplicate"), -2, null);
				return;
			}

			// Optional email address
			String email = emailField.text;

			// Either save or update the contact
			contact.setLabel(name);
			contact.setTitle(number);
			contact.setSubtitle(email);
			// A contact loaded without a number goes to saveContact, one with a number to
			// updateContact.
			if (isNew) {
				contactBook.saveContact(contact);
			}
			else {
				contactBook.updateContact(contact);
			}
		}

		// Go back from where we came
		screens.goBack();
	}

	public String getTitle() { return "ContactDetailScreen.Title"; }

	public void setItem(Object item)
	{
		// Extract form info
		contact = (ProfileItem) item;
		nameField.text = contact.getLabel();
		nameField.readOnly = false;
		nameField.enabled = true;

		String number = contact.getTitle();
		// A null or empty title lets the number be entered; a stored number is shown read-only.
		isNew = (number == null || "".equals(number));
		mobileField.text = number;
		mobileField.readOnly = !isNew;
		mobileField.enabled = isNew;
		// Run once so the hint matches the loaded number.
		validate(mobileField, number);

		emailField.text = contact.getSubtitle();
		emailField.readOnly = false;
		emailField.enabled = true;

		nameField.scrollIntoView();
	}
}
