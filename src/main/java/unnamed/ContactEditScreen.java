package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * Edit or create a contact
 */
public final class ContactEditScreen extends FormScreen
    implements ListHandler, InputValidator {

    /**
     * Used as the layout of the whole form.
     */
    private final static TableLayout layout =
        new TableLayout(2, 2, new LayoutCell[] {
            new LayoutCell(0, 0, 9),
            new LayoutCell(1, 0, 5)
        });

    // Store contacts
    private ContactManager contactStore;

    // Internal data
    private boolean isNew;
    private ProfileItem contact;

    // Form items
    private TextBoxScreen hintField;
    private TextBoxScreen nameField, mobileField;
    private TextBoxScreen emailField;

    /** 
     * Creates a edit form
     */
    public ContactEditScreen() {

        // Create form
        super(null, layout);
        setStyleName("bold");
        
        setScreenId("ContactDetailScreen");

        // Retrieve contact store
        contactStore = Bootstrap.getContactManager();

        // Create the name component
        addToRow(TextLabel.createPlain(
            "ContactDetailScreen.Name"));
        nameField =
            (TextBoxScreen) addToRow(
                new TextBoxScreen(
                    "ContactDetailScreen.Name", "", 100,
                    0));
        endRow();

        // Create the mobile component
        addToRow(TextLabel.createPlain(
            "ContactDetailScreen.Mobile"));
        mobileField =
            (TextBoxScreen) addToRow(
                new TextBoxScreen(
                    "ContactDetailScreen.Mobile", "", 20,
                    TextField.PHONENUMBER));
        endRow();

        // Create the mobile hint component
        hintField =
            new TextBoxScreen("", "", 4000, 0);
        hintField.setStyleName("hint");
        hintField.readOnly = true;
        // The hint is display-only and skipped by focus.
        addItem(hintField).enabled = false;

        // Set the matching stuff
        mobileField.validator = this;

        // Create the email component
        addToRow(TextLabel.createPlain(
            "RegisterScreen.Email"));
        emailField =
            (TextBoxScreen) addToRow(
                new TextBoxScreen(
                    "RegisterScreen.Email", "", 100,
                    TextField.EMAILADDR));
        endRow();
    }

    /* (non-Javadoc)
     * @see unnamed.InputValidator#validate(unnamed.UIElement, java.lang.String)
     */
    public final boolean validate(UIElement field, String mobile) {
        // Hints are shown only for new contacts. The method always returns true, so typed input is
        // never rejected, only annotated.
        hintField.setHidden(!isNew);
        if (!isNew) {
            return true;
        }
        
        // All hint styles are cleared first, so exactly one is applied below.
        hintField.removeStyleName("error").removeStyleName("hint").removeStyleName("valid");
        
        String digits = TextUtil.digitsOnly(mobile);

        // Check if the number is local
        if (mobile != null && mobile.startsWith("0")) {
            // The leading "0" is checked on the raw text, before non-digits are stripped.
            // onAction rejects the same case on save.
            hintField.text = Messages.getMessage("Error.Mobile.Local");
            hintField.setStyleName(
                "error");
            return true;
        }

        // Check if detected
        if (digits != null && digits.length() >= ConfigManager.getInt("phone.min.length", 9)) {
            // One-element array used as an output parameter of findCountry. Its value becomes
            // the first argument of the hint text.
            String[] param = new String[] {null};

            // Check if it is null
            String detected = CountryCodes.findCountry(digits, param);
            if (detected == null) {
                hintField.text = Messages.getMessage("Hint.Mobile");
                hintField.setStyleName("hint");
            } else {
                hintField.text =
                    Messages.formatMessage("Hint.DetectedCountry",
                        new Object[] { param[0], detected });
                hintField.setStyleName("valid");
            }
        } else {
            hintField.text = Messages.getMessage("Hint.Mobile");
            hintField.setStyleName("hint");
        }

        // Accept the mobile nonetheless
        return true;
    }

    public final void onAction(String cmd) {
        ScreenManager messaging =
            Bootstrap.getScreenManager();

        // Check command
        if (cmd == "Save") {
            // Validate contact name and mobile
            String name =
                nameField.text;
            // Names must have at least 3 characters.
            if (name == null || name.length() < 3) {
                nameField.scrollIntoView();
                ScreenManager.showAlert(
                    "X.Help",
                    LocalizedText.ofKey(
                        "ContactDetailScreen.Help.Name"), -2, null);
                return;
            }

            // Validate mobile
            String mobile = mobileField.text;
            // Checked on the raw text, the same way validate does.
            if (mobile != null && mobile.startsWith("0")) {
                mobileField.scrollIntoView();
                ScreenManager.showAlert(
                    "X.Help",
                    LocalizedText.ofKey("Error.Mobile.Local"), -2, null);
                return;
            }

            // Validate mobile
            mobile =
                TextUtil.digitsOnly(mobile);
            // From here on the mobile holds only digits; that is the form that is searched and
            // stored.
            if (mobile == null ||
                mobile.length() < ConfigManager.getInt("phone.min.length", 9)) {
                mobileField.scrollIntoView();
                ScreenManager.showAlert(
                    "X.Help",
                    LocalizedText.ofKey("Help.Mobile"), -2, null);
                return;
            }

            // Check for duplicated mobile #
            ProfileItem existingContact =
                contactStore.findContact(mobile);
            // A match on the contact being edited is allowed. Only another contact with the same
            // number is rejected.
            if (existingContact != null && contact != existingContact) {
                mobileField.scrollIntoView();
                ScreenManager.showAlert(
                    "X.Help",
                    LocalizedText.ofKey("ContactDetailScreen.Help.Duplicate"), -2, null);
                return;
            }

            // Get email
            String email =
                emailField.text;

            // Set some values on the contact
            contact.setLabel(name);
            contact.setTitle(mobile);
            contact.setSubtitle(email);

            // Now attempt to invoke the save
            if (isNew) {
                // isNew was decided in setItem from whether the contact had a mobile.
                contactStore.saveContact(contact);
            } else {
                contactStore.updateContact(contact);
            }
        }

        // Back to the main screen
        messaging.goBack();
    }

    // -------------------------------------------------------------------------
    // Form Visitor interface
    // -------------------------------------------------------------------------

    /* (non-Javadoc)
     * @see unnamed.SplitPanel#getTitle()
     */
    public final String getTitle() {
        return "ContactDetailScreen.Title";
    }

    public final void setItem(Object obj) {
        this.contact = (ProfileItem) obj;

        // Set the form values
        nameField.text = contact.getLabel();
        nameField.readOnly = false;
        nameField.enabled = true;

        String mobile =
            contact.getTitle();
        // A contact is new when its mobile is null or empty. An existing contact's mobile cannot
        // be edited or focused.
        isNew = mobile == null || "".equals(mobile);
        mobileField.text = mobile;
        mobileField.readOnly = !isNew;
        mobileField.enabled = isNew;
        // Called to set the initial hint and its visibility for this contact.
        validate(mobileField, mobile);

        emailField.text = contact.getSubtitle();
        emailField.readOnly = false;
        emailField.enabled = true;

        // Focus me!
        nameField.scrollIntoView();
    }
}
