package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Creates new messages
 */
public final class MessageComposeScreen extends FormScreen
    implements ButtonListener, ListHandler, AttachmentListener, ChangeListener, DialogListener {

    /* Maximum attachment size is loaded from properties */
    private final static int maxAttachSize =
        ConfigManager.getInt("MMS.attach.maxsize", 300 * 1024);
    /**
     * Default is 5 when the property is absent; addAttachment refuses any attachment once the list
     * holds this many.
     */
    private final static int maxAttachNum =
        ConfigManager.getInt("MMS.attach.maxnum", 5);

    /**
     * Shared by every instance and handed to the superclass constructor.
     */
    private final static TableLayout formLayout =
        new TableLayout(2, 2, new LayoutCell[] {
            new LayoutCell(0, 0, 9),
            new LayoutCell(1, 0, 5)
        });

    // The message being composed
    private CallRecord message;

    // Store contacts and profiles
    private ContactManager contactStore;

    /** 
     * The attachment list to display the attachments
     */
    private AttachmentList attachmentList;

    /**
     * Number of attached media
     */
    private int attachmentCount;

    /**
     * The selected attachment to be deleted
     */
    private AttachmentItem selectedAttachment;

    // The "To:" field
    private TextBoxScreen toField, mobileField;

    // The area to input the text
    private TextBoxScreen textField;

    // Ad
    private UIElement adSection;
    private AdView adView;

    // Other data
    private MessageBox controller;

    /**
     * Components appear in the order they are added: ad view, To row, mobile row,
     * attachment list, then the text box.
     */
    public MessageComposeScreen() {
        super(null, formLayout);

        setStyleName("bold");
        setScreenId("MessageInputScreen");

        controller = Bootstrap.getChatManager();

        contactStore = Bootstrap.getContactManager();

        // Configure ad view
        adView = new AdView();
        adSection =
            addItem(adView);

        // Create the To: item
        addToRow(TextLabel.createPlain("MessageScreen.To"));
        toField =
            (TextBoxScreen) addToRow(
                 new TextBoxScreen("MessageScreen.To",
                         "", 100, 0));
        // The To field cannot be typed into. It reports selection to this screen, so choosing it
        // calls onSelected, which opens screen "18" with the message.
        toField.readOnly = true;
        toField.setContainer(this);
        endRow();

        addToRow(TextLabel.createPlain("MessageScreen.Mobile"));
        mobileField =
            (TextBoxScreen) addToRow(new TextBoxScreen(
                "MessageScreen.Mobile",
                "", 20, 3));
        mobileField.readOnly = true;
        // The row returned by endRow is made unfocusable, so focus skips the mobile row.
        endRow().enabled = false;

        // Create the list of attachments
        attachmentList = new AttachmentList();
        addItem(attachmentList);

        // Create the text box 
        textField = (TextBoxScreen)
        addItem(
        new TextBoxScreen("MessageScreen.Text", "",
        32768, 0, true));

        // Editor used by the text box
        textField.actionHandler = new UrlActionHandler();
        
        // Each command is shown only when the device reports the matching capability.
        setCommandVisible("CapturePhoto", Bootstrap.hasCamera());

        // Create command to attach photo
        setCommandVisible("AttachPhoto", Bootstrap.hasFileManager());
    }

    // -------------------------------------------------------------------------
    // Public Interface
    // -------------------------------------------------------------------------
    
    /**
     * Removes the command that deletes an attachment
     */
    public final void hideRemoveCommand() {
        // Only the menu command is removed; attachments already in the list stay.
        hideCommand("RemoveAttachment");
    }

    /**
     * Adds an attachment to the list
     *
     * @param imageLoader the object to load images
     * @param data the data of the image
     */
    public final void addAttachment(AttachmentTransfer imageLoader,
            Attachment attachment, byte[] data, ProgressListener listener)
    throws FileException, AbortException {

        // Check maximum number of attachments
        if (attachmentList.childCount() >= maxAttachNum) {
            // The limit is checked before the image is loaded, so a full list never loads data.
            // The error is shown and the method returns without throwing.
            ScreenManager.showAlert("Error",
            LocalizedText.ofKeyWithArgs("Error.TooManyAttachments",
            new Object[] { new Integer(maxAttachNum) }), -2, null);
            return;
        }

        // Loading comes before the list is changed. If it throws FileException or
        // AbortException, no item is added.
        imageLoader.uploadAttachment(attachment, data, listener);

        // Add the photo
        UIElement item =
            attachmentList.addAttachment(attachment, this, this);
        
        // Focus the attachment list
        relayout();
        // Focus moves to the new item so the user sees what was attached.
        item.scrollIntoView();

    }

    /**
     * Updates the state of the remove command depending on if
     * the focused item is an attachment or not
     */
    public final void selectAttachment(UIElement focusedItem, boolean selected) {
        // When focus is on anything other than an AttachmentItem, command visibility stays as it
        // was. The selection is only overwritten when selected is true, so it can still point to
        // an earlier attachment.
        if (focusedItem instanceof AttachmentItem) {
            setCommandVisible("RemoveAttachment", selected);
            if (selected) {
                selectedAttachment = (AttachmentItem) focusedItem;
            }
        }
    }

    /**
     * Removes the item from the list of attachments
     */
    private void removeAttachmentItem(AttachmentItem attachmentItem) {

        // Move focus to next item
        int index = attachmentList.indexOfChild(attachmentItem);

        // Move the focus to the next one
        UIElement focusItem;

        // Move to attachment, or if no more attachments, move
        // to text box
        if (index + 1 < attachmentList.childCount()) {
            // Focus moves before the removal so it never rests on an item that is gone. Removing
            // the last item sends focus to the text box.
            focusItem = attachmentList.childAt(index + 1);
        } else {
            focusItem = textField;
        }
        
        // Force focus to control
        focusItem.scrollIntoView();

        // Now delete
        attachmentList.removeChild(attachmentItem);

        // Force repaint to update status
        relayout();
    }

    /**
     * Resets the message and attachment list
     */
    private void reset() {
        // New message
        message = null;

        // Reset the attachment form
        attachmentList.removeAllChildren();
        // The counter numbers captured photos, so the next photo after a reset is named with 1.
        attachmentCount = 0;

        deselect();
    }

    /**
     * Opens one of the attached images
     */
    public final void onAttachment(final AttachmentItem attachment) {
        // runInBackground may throw unchecked exceptions. rethrow passes them on as they are, without
        // wrapping.
        try {
            Bootstrap.runInBackground(new LoadAttachmentTask(MessageComposeScreen.this, 
                "PhotoScreen.Loading", true, true, attachment));
        } catch (Throwable t) {
            // Passed on unchanged, checked or not
            throw rethrow(t);
        }
    }

    // -------------------------------------------------------------------------
    // Display setting
    // -------------------------------------------------------------------------

    public final void setItem(Object obj) {

        // Compared before the field is overwritten. Showing the same message again keeps the
        // user's typed text and does not add its parts to the list a second time.
        boolean sameMessage = (message == obj);
        // Selected contact details
        this.message = (CallRecord) obj;

        // Show the ad, if any
        MessageAd ad = message.getHeader();
        // Hidden when there is no ad, but updateContact can show it again when a profile
        // exists.
        adSection.setHidden((ad == null));
        if (ad != null) {
            adView.loadAdRequest(ad);
        }

        // Contact
        String mobile = message.getName();
        // The contact is refreshed even for the same message, because the mobile may have changed
        // since it was last shown.
        updateContact(mobile);

        // Set to contact
        if (!sameMessage) {

            // Attach media
            Attachment[] parts =
                message.getAttachments();
            if (parts != null) {
                // Parts are appended to the list. The counter continues from the part count, so
                // with 3 parts the next captured photo gets number 4.
                attachmentList.addAll(parts, this, this);
                attachmentCount = parts.length;
            }

            // Set text only if not the same message
            textField.text = message.getText();
        }
    }

    /**
     * Sets the contact according to the mobile provided
     *
     * @param mobile to update the contact according to
     */
    private void updateContact(String mobile) {

        // Find the profile for this mobile
        ContactProfile profile =
            contactStore.getProfile(mobile);

        if (profile != null) {
            adSection.setHidden(false);
            adView.loadSession(profile);
        }

        // Get the name to select
        String name = contactStore.getDisplayName(mobile);
        UIElement focusedItem;
        // With an unknown mobile the field shows a prompt, the mobile is cleared and focus goes to
        // the To field.
        if (name == null) {
            toField.text =
                Messages.getMessage("MessageScreen.SelectContact");
            mobileField.text = null;
            focusedItem = toField;
        } else {
            toField.text = name;
            mobileField.text = mobile;
            focusedItem = textField;
        }

        // A profile overrides this focus just below.
        focusedItem.scrollIntoView();

        // Layout the ad if there is a profile
        if (profile != null) {
            adSection.scrollIntoView();
        }
    }

    // -------------------------------------------------------------------------
    // Command Handling
    // -------------------------------------------------------------------------

    public final void onAction(String cmd) {
        // Commands are compared by identity, so callers must pass the same literal constants such
        // as "Send".
        ScreenManager screens =
            Bootstrap.getScreenManager();

        // Send or back
        boolean send = ("Send" == cmd);

        if (send || ("Back" == cmd)) {

            // Get data from the form
            String mobile = mobileField.text;

            // Find the contact
            ProfileItem contact =
                contactStore.findContact(mobile);

            // If no contact, just display help
            if (send && (contact == null)) {
                // Sending without a contact returns before the message is changed. Back continues
                // even with a null contact.
                ScreenManager.showAlert(
                    "X.Help",
                    LocalizedText.ofKey("MessageScreen.Help.SelectContact"), -2, null);
                return;
            }
            String text = textField.text;

            // Set the value of the message
            message.setName(mobileField.text);
            message.setText(text);

            // But attach the contact when sending
            if (send) {
                // contact is non-null here, because a send with no contact returned above.
                message.setStarred(contact.isHidden());
                message.setSynced(contact.isReadOnly());
            }

            // Set attachments
            int count;
            // count is assigned inside the array size so it is still available after the try. Any
            // failure is shown, and the method returns without saving, resetting or leaving the
            // screen.
            try {
                Attachment[] attachments =
                    new Attachment[count = attachmentList.childCount()];

                for (int i = 0; i < count; ++i) {
                    attachments[i] = ((AttachmentItem) attachmentList.childAt(i)).attachment;
                }

                message.setAttachments(attachments);
            } catch (Throwable exc) {
                // Notify the user
                screens.handleError(exc);
                return;
            }

            // Sending or replying
            boolean added = false;

            // Now send or ignore
            if (send || (count > 0 || (text != null && text.length() > 0))) {
                // A send is always saved. Back saves only when there is an attachment or non-empty
                // text, so an empty draft is dropped.
                added = controller.saveMessage(message, send);
            }

            if (send) {
                // Submit without the header and restore it afterwards
                MessageAd backup = message.getHeader();
                try {
                    // The header is taken off only for the submit. finally puts it back even
                    // if the submit throws.
                    message.setHeader(null);
                    Bootstrap.sendMessage(message.entry);
                } finally {
                    message.setHeader(backup);
                }
            }

            // Reset before leaving, so the next message starts from an empty form.
            this.reset();
            if (send) {
                screens.showMessageList(added);
            } else {
                // Back to the main screen
                screens.goBack();
            }
            return;
        } else if ("Delete" == cmd) {
            // After deleting, control falls through to the reset and goBack below.
            controller.deleteMessage(message);
        } else if ("CapturePhoto" == cmd) {
            capturePhoto();
            return;
        } else if ("AttachPhoto" == cmd) {
            // Returns without a reset, so the draft stays as it is under the pushed screen.
            screens.navigate("29");
            return;
        } else if ("RemoveAttachment" == cmd) {
            // The confirm answers with RemoveAttachmentOK through onDialogResult.
            ScreenManager.showConfirm(
                "Confirm",
                LocalizedText.ofKey("Confirm.DeleteAttachment"), -2, this, "RemoveAttachment", null);
            return;
        } else if ("RemoveAttachmentOK" == cmd) {
            // The selection is cleared after removal. show(this) displays this screen again
            // after the confirmation.
            removeAttachmentItem(this.selectedAttachment);
            this.selectedAttachment = null;
            screens.show(this);
            return;
        }

        // Back to the main screen
        this.reset();
        // Reached by Delete and by any command not handled above.
        screens.goBack();
    }

    /**
     * Captures a photo from the camera and attaches it.
     */
    private void capturePhoto() {
        // Without camera permission, the command is removed so it cannot be chosen again.
        if (!Bootstrap.hasCamera()) {
            // No camera access: drop the command
            hideCommand("CapturePhoto");
            return;
        }
        try {
            // The canvas to capture camera
            MenuBarCanvas canvas = new MenuBarCanvas() {
                // The canvas is painted black behind the preview.
                public final void paintContent(GraphicsContext g) {
                    g.setColor(0);
                    g.fillRect(0, 0, getWidth(), getHeight());
                }
            };
            
            // Open the camera preview on the canvas
            final VideoPlayer camera =
                Bootstrap.createCamera().open(canvas, Bootstrap.getCameraDevice());

            // Create commands
            final Command backCommand =
                new Command(Messages.getMessage("X.Back"), Command.BACK, 1);
            final Command captureCommand =
                new Command(Messages.getMessage("X.Capture"), Command.SCREEN, 1);

            // Register on the canvas
            canvas.addCommand(backCommand);
            canvas.addCommand(captureCommand);

            canvas.setCommandListener(new AsyncCommandTask() {
                public final void execute(Command c) {
                    // Back closes the preview. Capture does not close it here; the task in
                    // attachCapturedPhoto closes it after the attachment is added.
                    if (c == backCommand) {
                        // Back to compose
                        camera.close();
                        Bootstrap.getScreenManager().show(MessageComposeScreen.this);
                    } else if (c == captureCommand) {
                        attachCapturedPhoto(camera);
                    }
                }
            });

            // Show the canvas and start the preview
            Log.debug("About to show camera");
            Bootstrap.getScreenManager().show(canvas);
            // The preview starts only after the canvas is on screen.
            camera.play();
        } catch (Exception exc) {
            Log.logException("Error opening camera", exc);
            ScreenManager.showAlert("Error", LocalizedText.ofKey("Error.NoCamera"), -2, null);
            return;
        }
    }

    /**
     * Attach a snapshot from the camera and dismisses the input
     * form.
     */
    private void attachCapturedPhoto(final VideoPlayer camera) {
        // The snapshot is taken on the calling thread before the task runs. A failure there is
        // logged and reported as "no snapshots".
        try {
            // Create attachment data. No text associated with this attachment
            final Attachment attachment = new Attachment();
    
            // Attach this part
            final byte[] data =
                camera.captureSnapshot(Bootstrap.getPreferences().photoResolution);

            Bootstrap.runInBackground(
                new BackgroundTask("PhotoScreen.Attaching", false, true) {
                    private final AttachmentTransfer imageLoader;
                    {
                        imageLoader =
                            Bootstrap.createAttachmentTransfer();
                    }
                    public final void onCancel() {
                        imageLoader.cancel();
                    }
                    public final void execute(ProgressListener listener)
                    throws AbortException, FileException {
                        nextScreen = MessageComposeScreen.this;

                        // Generate a name
                        attachment.name =
                            Messages.getMessage("MessageScreen.Photo") +
                            (++attachmentCount);
    
                        // compressImage changes this to 2 when it rescales the image.
                        attachment.type = 1;
    
                        byte[] compressed = compressImage(attachment, data);

                        // May throw before camera.close() below is reached.
                        addAttachment(imageLoader,
                            attachment, compressed, listener);
                        
                        // Dispose camera here
                        camera.close();
                    }
                });
        } catch (Exception exc) {
            // A failed snapshot leaves the camera open; the alert returns to the compose form.
            camera.close();
            Log.logException("Error taking snapshot", exc);
            ScreenManager.showAlert("Error", LocalizedText.ofKey("Error.NoSnapshots"), -2, null);
        } catch (Throwable t) {
            Bootstrap.getScreenManager().handleError(t);
        }
    }

    /**
     * Compress image
     */
    public final static byte[] compressImage(Attachment part, byte[] image)
    throws FileException {

        // If not bigger than the maximum size, then it does not
        // need any transformation
        if (image == null || image.length <= maxAttachSize) {
            return image;
        }

        // When not enabled, cannot resize it
        if (!ConfigManager.getBoolean("MMS.compress.enable")) {
            // The message reports the actual byte count.
            throw new FileException(
                "Error.TooBigPhoto",
                    new Object[] {new Integer(image.length)});
        }

        try {
            // Need to resize it
            Image src =
                ImageUtils.createImage(image, false);

            // Calculate the relation
            int width = src.getWidth();
            int height = src.getHeight();

            // Uses int arithmetic. With the default 307200 and a 640x480 source, the width is
            // 196608000 / 1920 = 102400 and the height is 147456000 / 2560 = 57600, before
            // integerSqrt. With the default, a dimension above 6990 overflows the product. A zero
            // dimension throws and is reported as a FileException.
            int newWidth = Bootstrap.integerSqrt(
                (maxAttachSize * width) / (4 * height));
            int newHeight = Bootstrap.integerSqrt(
                (maxAttachSize * height) / (4 * width));

            // Set the correct type
            part.type = 2;

            // The scaled image becomes the new binary buffer
            image = ImageUtils.toBytes(ImageUtils.scale(src, newWidth, newHeight));
        } catch (Exception exc) {
            Log.logException("Error compressing image", exc);

            // Every failure becomes a FileException; the cause is only logged.
            throw new FileException("Error.CannotCompressToRGB");
        }

        return image;
    }

    // -------------------------------------------------------------------------
    // Form Visitor interface
    // -------------------------------------------------------------------------

    public final String getTitle() {
        return "MessageInputScreen.Title";
    }

    public final void onButtonPressed(UIElement item) {
        // Open screen 18 with the current message
        ScreenManager screens =
            Bootstrap.getScreenManager();
        // Opens screen "18" with the message being composed.
        screens.navigateWith("18", message);
    }

    /**
     * Only the remove confirm's OK goes on to onAction; its Cancel leaves the form as it is.
     */
    public final void onDialogResult(String key, Object value) {
        if ("RemoveAttachmentOK" == key) {
            onAction(key);
        }
    }

    /**
     * Returns the selected attachment
     */
    public static AttachmentItem getSelectedAttachment(MessageComposeScreen screen) {
        // Static accessors for code outside the class; they read and write the same field the menu
        // command uses.
        return screen.selectedAttachment;
    }

    /**
     * Sets the selected attachment
     */
    public static AttachmentItem setSelectedAttachment(MessageComposeScreen screen, AttachmentItem value) {
        screen.selectedAttachment = value;
        return value;
    }

    /**
     * Attaches captured photo from player
     */
    public static void attachCapturedPhotoFrom(MessageComposeScreen screen, VideoPlayer camera) {
        screen.attachCapturedPhoto(camera);
    }

    /**
     * Increment attachment count
     */
    public static int nextAttachmentIndex(MessageComposeScreen screen) {
        // Shares the counter used to name captured photos.
        return ++screen.attachmentCount;
    }

    /**
     * The unchecked cast lets a checked exception leave a method that declares none. Returning
     * RuntimeException lets callers write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
