package unnamed;

/**
 * Edit or create a contact
 */
public final class ContactEditScreen extends UserRequestScreen
    implements SelectionListener, StringMatcher {

    /**
     * Used as the layout of the whole form.
     */
    private final static GridLayout mobileValidator =
        new GridLayout(2, 2, new LayoutCell[] {
            new LayoutCell(0, 0, 9),
            new LayoutCell(1, 0, 5)
        });

    // Store contacts
    private ContactBook contactStore;

    // Internal data
    private boolean isNew;
    private Contact contact;

    // Form items
    private TextField hintField;
    private TextField nameField, mobileField;
    private TextField emailField;

    /** 
     * Creates a edit form
     */
    public ContactEditScreen() {

        // Create form
        super(null, mobileValidator);
        addStyle("bold");
        
        setScreenId("ContactDetailScreen");

        // Retrieve contact store
        contactStore = Services.getContactStore();

        // Create the name component
        addCell(new Label(
            Texts.get("ContactDetailScreen.Name")));
        nameField =
            (TextField) addCell(
                new TextField(
                    Texts.get("ContactDetailScreen.Name"), "", 100,
                    0));
        endRow();

        // Create the mobile component
        addCell(new Label(
            Texts.get("ContactDetailScreen.Mobile")));
        mobileField =
            (TextField) addCell(
                new TextField(
                    Texts.get("ContactDetailScreen.Mobile"), "", 20,
                    3));
        endRow();

        // Create the mobile hint component
        hintField =
            new TextField("", "", 4000, 0);
        hintField.addStyle("hint");
        hintField.readOnly = true;
        // The hint is display-only and skipped by focus.
        addFull(hintField).focusable = false;

        // Set the matching stuff
        mobileField.matcher = this;

        // Create the email component
        addCell(new Label(
            Texts.get("RegisterScreen.Email")));
        emailField =
            (TextField) addCell(
                new TextField(
                    Texts.get("RegisterScreen.Email"), "", 100,
                    1));
        endRow();
    }

    /* (non-Javadoc)
     * @see unnamed.StringMatcher#matches(java.lang.String)
     */
    public final boolean matches(String mobile) {
        // Hints are shown only for new contacts. The method always returns true, so typed input is
        // never rejected, only annotated.
        hintField.setHidden(!isNew);
        if (!isNew) {
            return true;
        }
        
        // All hint styles are cleared first, so exactly one is applied below.
        hintField.removeStyle("error").removeStyle("hint").removeStyle("valid");
        
        String digits = TextUtil.digitsOnly(mobile);

        // Check if the number is local
        if (mobile != null && mobile.startsWith("0")) {
            // The leading "0" is checked on the raw text, before non-digits are stripped.
            // onCommand rejects the same case on save.
            hintField.text = Texts.get("Error.Mobile.Local");
            hintField.addStyle(
                "error");
            return true;
        }

        // Check if detected
        if (digits != null && digits.length() >= Config.getInt("phone.min.length", 9)) {
            // One-element array used as an output parameter of detectCountry. Its value becomes
            // the first argument of the hint text.
            String[] param = new String[] {null};

            // Check if it is null
            String detected = PhoneCountry.detectCountry(digits, param);
            if (detected == null) {
                hintField.text = Texts.get("Hint.Mobile");
                hintField.addStyle("hint");
            } else {
                hintField.text =
                    Texts.format("Hint.DetectedCountry",
                        new Object[] { param[0], detected });
                hintField.addStyle("valid");
            }
        } else {
            hintField.text = Texts.get("Hint.Mobile");
            hintField.addStyle("hint");
        }

        // Accept the mobile nonetheless
        return true;
    }

    public final void onCommand(String cmd) {
        Messaging messaging =
            Services.getMessaging();

        // Check command
        if (cmd == "Save") {
            // Validate contact name and mobile
            String name =
                nameField.text;
            // Names must have at least 3 characters.
            if (name == null || name.length() < 3) {
                nameField.focus();
                messaging.showHelp(
                    Texts.get("X.Help"),
                    Texts.get(
                        "ContactDetailScreen.Help.Name"));
                return;
            }

            // Validate mobile
            String mobile = mobileField.text;
            // Checked on the raw text, the same way matches does.
            if (mobile != null && mobile.startsWith("0")) {
                mobileField.focus();
                messaging.showHelp(
                    Texts.get("X.Help"),
                    Texts.get("Error.Mobile.Local"));
                return;
            }

            // Validate mobile
            mobile =
                TextUtil.digitsOnly(mobile);
            // From here on the mobile holds only digits; that is the form that is searched and
            // stored.
            if (mobile == null ||
                mobile.length() < Config.getInt("phone.min.length", 9)) {
                mobileField.focus();
                messaging.showHelp(
                    Texts.get("X.Help"),
                    Texts.get("Help.Mobile"));
                return;
            }

            // Check for duplicated mobile #
            Contact existingContact =
                contactStore.findContact(mobile);
            // A match on the contact being edited is allowed. Only another contact with the same
            // number is rejected.
            if (existingContact != null && contact != existingContact) {
                mobileField.focus();
                messaging.showHelp(
                    Texts.get("X.Help"),
                    Texts.get("ContactDetailScreen.Help.Duplicate"));
                return;
            }

            // Get email
            String email =
                emailField.text;

            // Set some values on the contact
            contact.setName(name);
            contact.setMobile(mobile);
            contact.setEmail(email);

            // Now attempt to invoke the save
            if (isNew) {
                // isNew was decided in setValue from whether the contact had a mobile.
                contactStore.addContact(contact);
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
     * @see unnamed.UserRequestScreen#getKey()
     */
    public final String getKey() {
        return Texts.get("ContactDetailScreen.Title");
    }

    public final void setValue(Object obj) {
        this.contact = (Contact) obj;

        // Set the form values
        nameField.text = contact.getName();
        nameField.readOnly = false;
        nameField.focusable = true;

        String mobile =
            contact.getMobile();
        // A contact is new when its mobile is null or empty. An existing contact's mobile cannot
        // be edited or focused.
        isNew = mobile == null || "".equals(mobile);
        mobileField.text = mobile;
        mobileField.readOnly = !isNew;
        mobileField.focusable = isNew;
        // Called to set the initial hint and its visibility for this contact.
        matches(mobile);

        emailField.text = contact.getEmail();
        emailField.readOnly = false;
        emailField.focusable = true;

        // Focus me!
        nameField.focus();
    }
}
