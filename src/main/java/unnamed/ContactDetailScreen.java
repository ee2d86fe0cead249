package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * Edits and saves contacts. Essentially just a form with some contact-specific logic.
 */
public final class ContactDetailScreen extends FormScreen implements ListHandler, InputValidator
{
	/** Place all fields in a vertical list. */
	private static final WeightedLayout2 layout = new WeightedLayout2(2, 2,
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
	private boolean isEdit;

	/** Item being created or edited. */
	private ProfileItem contact;

	private ContactManager contactBook;

	public ContactDetailScreen() {
		super(null, layout);

		setStyleName("bold");
		setScreenId("ContactDetailScreen");
		contactBook = Bootstrap.getMessageStore();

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

	public boolean validate(UIElement en, String str)
	{
		// The hint is shown and worked out only while isEdit is set.
		statusItem.setHidden(!isEdit);
		if (!isEdit) {
			return true;
		}

		// Extract some basic info from the mobile number
		statusItem.removeStyleName("error").removeStyleName("hint").removeStyleName("valid");
		String od = TextUtil.digitsOnly(str);
		// A leading 0 is checked on the raw text, so a local-format number is refused even when it
		// has enough digits.
		if (str != null && str.startsWith("0")) {
			statusItem.setText("Error.Mobile.Local");
			statusItem.setStyleName("error");
		}
		else if (od == null || od.length() < ConfigManager.getInt("phone.min.length", 9)) {
			statusItem.setText("Hint.Mobile");
			statusItem.setStyleName("hint");
		}
		else {
			// Country code
			String[] countryName = new String[1];
			String cc = CountryCodes.findCountry(od, countryName);
			if (null == cc) {
				statusItem.setText("Hint.Mobile");
				statusItem.setStyleName("hint");
			}
			else {
				// Country name
				statusItem.setFormatted("Hint.DetectedCountry", new Object[] {
					countryName[0], cc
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
			String ma = TextUtil.digitsOnly(rawNumber);
			if (ma == null || ma.length() < ConfigManager.getInt("phone.min.length", 9)) {
				mobileField.scrollIntoView();
				ScreenManager.showAlert("X.Help", LocalizedText.ofKey("Help.Mobile"), -2, null);
				return;
			}

			// Require a unique phone number
			ProfileItem existing = contactBook.findContact(ma);
			// The number may match only the contact being edited, compared by identity.
			boolean isExist = (existing != null && contact != existing);
			if (isExist) {
				mobileField.scrollIntoView();
				ScreenManager.showAlert("X.Help", LocalizedText.ofKey("ContactDetailScreen.Help.Duplicate"), -2, null);
				return;
			}

			// Optional email address
			String es = emailField.text;

			// Either save or update the contact
			contact.setLabel(name);
			contact.setTitle(ma);
			contact.setSubtitle(es);
			// A contact loaded without a number goes to saveContact, one with a number to
			// updateContact.
			if (isEdit) {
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

	public void setItem(Object ent)
	{
		// Extract form info
		contact = (ProfileItem) ent;
		nameField.text = contact.getLabel();
		nameField.menuShown = false;
		nameField.enabled = true;

		String ma = contact.getTitle();
		// A null or empty title lets the number be entered; a stored number is shown read-only.
		isEdit = (ma == null || "".equals(ma));
		mobileField.text = ma;
		mobileField.menuShown = !isEdit;
		mobileField.enabled = isEdit;
		// Run once so the hint matches the loaded number.
		validate(mobileField, ma);

		emailField.text = contact.getSubtitle();
		emailField.menuShown = false;
		emailField.enabled = true;

		nameField.scrollIntoView();
	}
}
