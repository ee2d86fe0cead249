package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Initial new user registration and account configuration screen.
 *
 */
public final class RegisterScreen extends FormScreen implements ListHandler, InputValidator {

    /** Two-column layout used by this form */
    private static final TableLayout LAYOUT = new TableLayout(2, 2, new LayoutCell[]{
                new LayoutCell(3, 50, 10),
                new LayoutCell(1, 0, 6),});

    // Widgets
    private TextBoxScreen nameField, mobileField, callbackField;
    private ChoiceField callbackEnableField;
    private TextLabel mobileHint;
    private ImageItem imageItem;
    private CompositeComponent captchaGroup;
    private TextBoxScreen captchaField;
    private String captchaToken;

    private TextBoxScreen emailField;
    private ChoiceField languageField, volumeField, pimField,
            smsField, connectionField;
    private UIElement connectionLabel, pimLabel, callbackLabel, callbackGroupLabel;

    /** The current settings */
    private SettingsRecord settings;

    /** Indicates when the screen has completed */
    private Monitor progress = new Monitor();

    /** TRUE for a new user, FALSE for an existing one */
    public boolean isNew = true;

    /** Common constructor performing initialisation of the GUI */
    public RegisterScreen() {
        super(null, LAYOUT);
        setStyleName("bold");
        setScreenId("RegisterScreen");

        addToRow(createWrappedLabel("RegisterScreen.Name"));
        nameField = (TextBoxScreen) addToRow(new TextBoxScreen("RegisterScreen.Name", "", 100, 0));
        // Ends the group holding the label and field just added. Where the result is kept, setItem
        // hides that group later.
        endRow();

        TextLabel hint = TextLabel.createPlain(
                Bootstrap.isRimDevice() ? "RegisterScreen.HintBB" : "RegisterScreen.Hint");
        hint.setStyleName("hint");
        hint.wrap = true;
        addItem(hint);

        addToRow(createWrappedLabel("RegisterScreen.Mobile"));
        mobileField = (TextBoxScreen) addToRow(new TextBoxScreen("RegisterScreen.Mobile", "", 20, TextField.PHONENUMBER));
        endRow();

        mobileHint = TextLabel.createEmpty();
        mobileHint.setStyleName("hint");
        mobileHint.wrap = true;
        addItem(mobileHint);
        // mobileHint must exist before this point, because validateMobile writes to it.
        mobileField.validator = this;

        // Captcha login only controls
        imageItem = new ImageItem();
        imageItem.alignment = 8;
        addItem(imageItem);

        addToRow(createWrappedLabel("RegisterScreen.Captcha"));
        captchaField = (TextBoxScreen) addToRow(new TextBoxScreen("RegisterScreen.Captcha", "", 10, TextField.NUMERIC));
        // Kept so setItem can hide the captcha label and field together.
        captchaGroup = endRow();

        // Other user details
        addToRow(createWrappedLabel("RegisterScreen.Email"));
        emailField = (TextBoxScreen) addToRow(new TextBoxScreen("RegisterScreen.Email", "", 100, TextField.EMAILADDR));
        endRow();

        TextLabel nospamText = TextLabel.createPlain("RegisterScreen.NoSpam");
        nospamText.setStyleName("hint");
        nospamText.wrap = true;
        addItem(nospamText);

        // Callback options are hidden for new registrations
        addToRow(createWrappedLabel("RegisterScreen.CallbackNumber"));
        callbackField = (TextBoxScreen) addToRow(new TextBoxScreen("RegisterScreen.CallbackNumber", "", 20, TextField.PHONENUMBER));
        callbackLabel = endRow();

        addToRow(createWrappedLabel("RegisterScreen.CallbackEnable"));
        callbackEnableField = (ChoiceField) addToRow(new ChoiceField("RegisterScreen.CallbackEnable", "CallbackEnable"));
        callbackGroupLabel = endRow();

        addToRow(createWrappedLabel("RegisterScreen.Language"));
        languageField = (ChoiceField) addToRow(new ChoiceField("RegisterScreen.Language", "Language"));
        endRow();
        // Language changes go through validate, which reloads the texts and re-shows this screen.
        languageField.listener = this;

        addToRow(createWrappedLabel("RegisterScreen.Volume"));
        volumeField = (ChoiceField) addToRow(new ChoiceField("RegisterScreen.Volume", "Volume"));
        endRow();

        // Not shown for new registrations
        addToRow(createWrappedLabel("RegisterScreen.Connection"));
        connectionField = (ChoiceField) addToRow(new ChoiceField("RegisterScreen.Connection", Bootstrap.isRimDevice() ? "ConTypeBB" : "ConType"));
        connectionLabel = endRow();

        addToRow(createWrappedLabel("RegisterScreen.PIMEnable"));
        pimField = (ChoiceField) addToRow(new ChoiceField("RegisterScreen.PIMEnable", "PIMEnable"));
        pimLabel = endRow();

        addToRow(createWrappedLabel("RegisterScreen.SMSEnable"));
        smsField = (ChoiceField) addToRow(new ChoiceField("RegisterScreen.SMSEnable", "SMSEnable"));
        endRow();

        // Brief details
        addToRow(createWrappedLabel("RegisterScreen.Version"));
        addToRow(TextLabel.createLiteral(Bootstrap.getScreenManager().getAppProperty("MIDlet-Version")));
        endRow();

        addToRow(createWrappedLabel("RegisterScreen.Platform"));
        TextLabel platform = TextLabel.createLiteral(Bootstrap.getPlatform());
        platform.wrap = true;
        addToRow(platform);
        endRow();
    }

    /**
     * Creates a wrapping label with the given text key.
     * @param key the text of the label.
     * @return the label.
     */
    private static TextLabel createWrappedLabel(String key) {
        final TextLabel item = TextLabel.createPlain(key);
        item.wrap = true;
        return item;
    }

    //==========================================================================
    //                  Event Handlers
    //==========================================================================
    /**
     * Called when the value of a field has changed.
     *
     * @param sender the component that fired the event.
     * @param newValue new field value.
     */
    public final boolean validate(UIElement sender, String newValue) {
        // Dispatches on sender identity; any other sender gets false.
        if (sender == mobileField) {
            return validateMobile(newValue);
        } else if (sender == languageField) {
            return switchLanguage(newValue);
        }

        return false;
    }

    /**
     * Texts are loaded before menus refresh and the form resets, so both pick up the new language.
     */
    private boolean switchLanguage(String newValue) {
        // Load the translations for the selected language
        Messages.init(newValue);

        // Close this view and refresh its entries
        Bootstrap.getScreenManager().mainView.goBack();
        CommandMenu.refreshAll();
        relayout();
        Bootstrap.getScreenManager().show(this);

        return true;
    }

    private boolean validateMobile(String newValue) {
        // The hint is visible only for new users; for others the value is accepted without checks.
        mobileHint.setHidden(!isNew);

        // Ignore non-registrations
        if (!isNew) {
            return true;
        }

        // Clears the previous result style before one of the three outcomes below sets a new one.
        mobileHint.removeStyleName("error").removeStyleName("hint").removeStyleName("valid");

        // Strip out any non-numeric chars (e.g. +, -, etc) and use result
        final String digits = TextUtil.digitsOnly(newValue);

        // The leading 0 is checked on the raw input before stripping, so a "+" prefix is not
        // affected.
        if (newValue != null && newValue.startsWith("0")) {
            // Local prefix not allowed
            mobileHint.setText("Error.Mobile.Local");
            mobileHint.setStyleName("error");
        } else if (digits == null || digits.length() < ConfigManager.getInt("phone.min.length", 9)) {
            // Not enough digits
            mobileHint.setText("Hint.Mobile");
            mobileHint.setStyleName("hint");
        } else {
            // The single-element array serves as an out parameter that findCountry fills.
            String[] countryName = new String[]{null};

            final String prefix;

            if ((prefix = CountryCodes.findCountry(digits, countryName)) == null) {
                // Unrecognised country prefix
                mobileHint.setText("Hint.Mobile");
                mobileHint.setStyleName("hint");
            } else {
                mobileHint.setFormatted("Hint.DetectedCountry", new Object[]{
                            countryName[0],
                            prefix
                        });
                mobileHint.setStyleName("valid");
            }
        }

        // Always accepts the value; the hint alone shows the outcome.
        return true;
    }

    /**
     * Handles the given command.
     * @param label the command that has been invoked.
     */
    public final void onAction(final String label) {
        // Checks run in order: name, then mobile, then captcha. The first failure scrolls to its
        // field, shows an alert and returns without saving.
        if (label == "Save") {
            String text;

            // The name must have at least 3 characters.
            if ((text = nameField.text) == null || text.length() < 3) {
                nameField.scrollIntoView();
                ScreenManager.showAlert("X.Help", LocalizedText.ofKey("RegisterScreen.Help.Name"), -2, null);
                return;
            }

            if ((text = mobileField.text) != null && text.startsWith("0")) {
                // Local prefix not allowed
                mobileField.scrollIntoView();
                ScreenManager.showAlert("X.Help", LocalizedText.ofKey("Error.Mobile.Local"), -2, null);
                return;
            }

            // text still holds the mobile field's value. The minimum digit count comes from
            // config, default 9; "+12 345-678-9" strips to "123456789" and passes.
            final String mobile = TextUtil.digitsOnly(text);

            if (mobile == null || mobile.length() < ConfigManager.getInt("phone.min.length", 9)) {
                // Not enough digits
                mobileField.scrollIntoView();
                ScreenManager.showAlert("X.Help", LocalizedText.ofKey("Error.Mobile.Local"), -2, null);
                return;
            }

            final String email = emailField.text;

            // Update new user's settings only
            if (isNew) {
                // Existing users keep their stored number, since their mobile field is disabled in
                // setItem.
                settings.mobileNumber = mobile;
                // Uploads name the account by its mobile number.
                settings.accountId = mobile;
            }

            String code = null;

            // Validate captcha
            if (captchaToken != null && (code = captchaField.text).length() == 0) {
                captchaField.scrollIntoView();
                ScreenManager.showAlert("X.Help", LocalizedText.ofKey("RegisterScreen.Captcha"), -2, null);
                return;
            }

            // Store the captcha response, if any
            settings.captchaAnswer = code;

            settings.callbackNumber = callbackField.text;
            settings.userName = nameField.text;
            settings.email = email;
            settings.language = languageField.text;
            // Throws NumberFormatException if the volume text is not an integer.
            settings.alertVolume = Integer.parseInt(volumeField.text);
            // Stored inverted. setItem writes back !pimDisabled, so the field reads the same after a
            // round trip.
            settings.pimDisabled = "false".equals(pimField.text);
            settings.smsEnabled = "true".equals(smsField.text);
            settings.callbackEnabled = "true".equals(callbackEnableField.text);
            settings.connectionType = connectionField.text;
            Bootstrap.saveSettings();

            if (!isNew) {
                Bootstrap.reportStatus();
            }

            // Starting progress is what waitForResult observes once the save has finished.
            progress.signal();
        } else if (label == "TestConnection") {
            if (Bootstrap.checkConnection()) {
                // Returns early so that testing the connection never leaves the screen.
                connectionField.text = settings.connectionType;
            }

            return;
        } else if (label == "Cancel") {
            // settings.language holds the saved language. If the field was changed without saving,
            // the old texts are reloaded.
            final String current = settings.language;

            // Reload old language if changed
            if (current != null && !current.equals(languageField.text)) {
                switchLanguage(current);
            }

            progress.fail();
        }

        // Return for registration form
        if (!isNew) {
            // Existing users leave the screen after Save or Cancel; new users stay, and only
            // progress signals the result.
            Bootstrap.getScreenManager().goBack();
        }
    }

    public final void onHide() {
        progress.reset();
    }

    public final boolean waitForResult() {
        return progress.await(0L);
    }

    public final String getTitle() {
        return "RegisterScreen.Title";
    }

    public final void setItem(final Object params) {
        // params must be a TargetHolder, or a ClassCastException is thrown. isNewUser decides the
        // new-user mode.
        final TargetHolder holder = (TargetHolder) params;
        isNew = holder.isNewUser;

        // settings is loaded only here, so onAction relies on setItem having run first.
        settings = Bootstrap.getPreferences();
        nameField.text = settings.userName;

        final String mobile = settings.mobileNumber;
        mobileField.text = mobile;
        mobileField.readOnly = !isNew;
        mobileField.enabled = isNew;
        callbackField.text = settings.callbackNumber;
        // Runs validation so the hint reflects the stored number as soon as the screen opens.
        validate(mobileField, mobile);
        emailField.text = settings.email;

        volumeField.text = String.valueOf(settings.alertVolume);
        // For new users the other choice fields keep their current values.
        if (!isNew) {
            languageField.text = settings.language;
            pimField.text = String.valueOf(!settings.pimDisabled);
            smsField.text = String.valueOf(settings.smsEnabled);
            callbackEnableField.text = String.valueOf(settings.callbackEnabled);
        }

        // Captcha login only controls
        final Attachment attachment = holder.payload;
        final byte[] data = attachment != null ? attachment.data : null;
        // A captcha is shown only to new users, with a type 1 attachment that has non-empty data
        // and a name; the name becomes the token.
        boolean showCaptcha = isNew && attachment != null && attachment.type == 1
                && data != null && data.length > 0 && attachment.name != null;

        if (showCaptcha) {
            // Show the captcha image and keep its token
            imageItem.image = Image.createImage(data, 0, data.length);
            captchaToken = attachment.name;
        } else {
            imageItem.image = null;
            captchaToken = null;
        }

        // The captcha answer is cleared every time the screen is set up.
        captchaField.text = "";
        imageItem.setHidden(!showCaptcha);
        captchaGroup.setHidden(!showCaptcha);

        // User has option to test the connection currently in use
        connectionField.text = settings.connectionType;
        // The connection choice is hidden for new registrations.
        connectionLabel.setHidden(isNew);

        // Hidden for new registrations
        callbackLabel.setHidden(isNew);
        callbackGroupLabel.setHidden(isNew);

        // Only shown if supported on the current device
        pimLabel.setHidden(!Bootstrap.hasPim());

        // Scroll to top
        nameField.scrollIntoView();
    }
}
