package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Creates new messages
 */
public final class MessageComposeScreen extends UserRequestScreen
    implements CommandHandler, SelectionListener, AttachmentCallback {

    /* Maximum attachment size is loaded from properties */
    private final static int maxAttachSize =
        Config.getInt("MMS.attach.maxsize", 300 * 1024);
    /**
     * Default is 5 when the property is absent; addAttachment refuses any attachment once the list
     * holds this many.
     */
    private final static int maxAttachNum =
        Config.getInt("MMS.attach.maxnum", 5);

    /**
     * Shared by every instance and handed to the superclass constructor.
     */
    private final static GridLayout formLayout =
        new GridLayout(2, 2, new LayoutCell[] {
            new LayoutCell(0, 0, 9),
            new LayoutCell(1, 0, 5)
        });

    // The message being composed
    private Message message;

    // Store contacts and templates
    private ContactBook contactStore;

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
    private TextField toField, mobileField;

    // The area to input the text
    private TextField textField;

    // Attachment
    private Component attachmentItem;
    private AttachmentView attachmentModel;

    // Other data
    private MessageController controller;

    /**
     * Components appear in the order they are added: attachment view, To row, mobile row,
     * attachment list, then the text box.
     */
    public MessageComposeScreen() {
        super(null, formLayout);

        addStyle("bold");
        setScreenId("MessageInputScreen");

        controller = Services.getMessageController();

        contactStore = Services.getContactStore();

        // Configure attachment model
        attachmentModel = new AttachmentView();
        attachmentItem =
            addFull(attachmentModel);

        // Create the To: item
        addCell(new Label(Texts.get("MessageScreen.To")));
        toField =
            (TextField) addCell(
                 new TextField(Texts.get("MessageScreen.To"),
                         "", 100, 0));
        // The To field cannot be typed into. It reports selection to this screen, so choosing it
        // calls onSelected, which opens screen "18" with the message.
        toField.readOnly = true;
        toField.setListener(this);
        endRow();

        addCell(new Label(Texts.get("MessageScreen.Mobile")));
        mobileField =
            (TextField) addCell(new TextField(
                Texts.get("MessageScreen.Mobile"),
                "", 20, 3));
        mobileField.readOnly = true;
        // The row returned by endRow is made unfocusable, so focus skips the mobile row.
        endRow().focusable = false;

        // Create the list of attachments
        attachmentList = new AttachmentList();
        addFull(attachmentList);

        // Create the text box 
        textField = (TextField)
        addFull(
        new TextField(Texts.get("MessageScreen.Text"), "",
        32768, 0, true));

        // Editor used by the text box
        textField.editor = new TextEditor();
        
        // Each command is shown only when the device reports the matching capability.
        setCommandVisible("CapturePhoto", Services.isCameraSupported());

        // Create command to attach photo
        setCommandVisible("AttachPhoto", Services.canAttachPhotos());
    }

    // -------------------------------------------------------------------------
    // Public Interface
    // -------------------------------------------------------------------------
    
    /**
     * Removes the command that deletes an attachment
     */
    public final void removeAttachment() {
        // Only the menu command is removed; attachments already in the list stay.
        removeMenuCommand("RemoveAttachment");
    }

    /**
     * Adds an attachment to the list
     *
     * @param imageLoader the object to load images
     * @param data the data of the image
     */
    public final void addAttachment(ImageLoader imageLoader,
            MediaPart att, byte[] data, MediaTransfer.MediaListener ctrl)
    throws UserException, AbortedException {

        // Check maximum number of attachments
        if (attachmentList.getCount() >= maxAttachNum) {
            // The limit is checked before the image is loaded, so a full list never loads data.
            // The error is shown and the method returns without throwing.
            Services.getMessaging().showError(
            Texts.format("Error.TooManyAttachments",
            new Object[] { new Integer(maxAttachNum) }));
            return;
        }

        // Loading comes before the list is changed. If it throws UserException or
        // AbortedException, no item is added.
        imageLoader.loadPart(att, data, ctrl);

        // Add the photo
        Component item =
            attachmentList.addPart(att, this, this);
        
        // Focus the attachment list
        invalidate();
        // Focus moves to the new item so the user sees what was attached.
        item.focus();

    }

    /**
     * Updates the state of the remove command depending on if
     * the focused item is an attachment or not
     */
    public final void updateRemoveCommand(Component focusedItem, boolean isAttach) {
        // When focus is on anything other than an AttachmentItem, command visibility stays as it
        // was. The selection is only overwritten when isAttach is true, so it can still point to
        // an earlier attachment.
        if (focusedItem instanceof AttachmentItem) {
            setCommandVisible("RemoveAttachment", isAttach);
            if (isAttach) {
                selectedAttachment = (AttachmentItem) focusedItem;
            }
        }
    }

    /**
     * Removes the item from the list of attachments
     */
    private void removeAttachmentItem(AttachmentItem attachmentItem) {

        // Move focus to next item
        int index = attachmentList.indexOf(attachmentItem);

        // Move the focus to the next one
        Component focusItem;

        // Move to attachment, or if no more attachments, move
        // to text box
        if (index + 1 < attachmentList.getCount()) {
            // Focus moves before the removal so it never rests on an item that is gone. Removing
            // the last item sends focus to the text box.
            focusItem = attachmentList.getItem(index + 1);
        } else {
            focusItem = textField;
        }
        
        // Force focus to control
        focusItem.focus();

        // Now delete
        attachmentList.remove(attachmentItem);

        // Force repaint to update status
        invalidate();
    }

    /**
     * Resets the message and attachment list
     */
    private void reset() {
        // New message
        message = null;

        // Reset the attachment form
        attachmentList.clear();
        // The counter numbers captured photos, so the next photo after a reset is named with 1.
        attachmentCount = 0;

        clearState();
    }

    /**
     * Opens one of the attached images
     */
    public final void openPhoto(final AttachmentItem attachment) {
        // runTask may throw checked exceptions. rethrow passes them on as they are, without
        // wrapping.
        try {
            Messaging messaging = Services.getMessaging();
            messaging.runTask(new ComposePhotoLoadTask(MessageComposeScreen.this, 
                Texts.get("PhotoScreen.Loading"), true, true, attachment));
        } catch (Throwable t) {
            // Passed on unchanged, checked or not
            throw rethrow(t);
        }
    }

    // -------------------------------------------------------------------------
    // Display setting
    // -------------------------------------------------------------------------

    public final void setValue(Object obj) {

        // Compared before the field is overwritten. Showing the same message again keeps the
        // user's typed text and does not add its parts to the list a second time.
        boolean sameMessage = (message == obj);
        // Selected contact details
        this.message = (Message) obj;

        // Set attachments, if any
        MessageAttachment attachment = message.getAttachment();
        // Hidden when there is no attachment, but updateContact can show it again when a template
        // exists.
        attachmentItem.setHidden((attachment == null));
        if (attachment != null) {
            attachmentModel.showAttachment(attachment);
        }

        // Contact
        String mobile = message.getMobile();
        // The contact is refreshed even for the same message, because the mobile may have changed
        // since it was last shown.
        updateContact(mobile);

        // Set to contact
        if (!sameMessage) {

            // Attach media
            MediaPart[] parts =
                message.getParts();
            if (parts != null) {
                // Parts are appended to the list. The counter continues from the part count, so
                // with 3 parts the next captured photo gets number 4.
                attachmentList.addParts(parts, this, this);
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

        // Find the template for this mobile
        Template template =
            contactStore.getTemplate(mobile);

        if (template != null) {
            attachmentItem.setHidden(false);
            attachmentModel.showTemplate(template);
        }

        // Get the name to select
        String name = contactStore.getName(mobile);
        Component focusedItem;
        // With an unknown mobile the field shows a prompt, the mobile is cleared and focus goes to
        // the To field.
        if (name == null) {
            toField.text =
                Texts.get("MessageScreen.SelectContact");
            mobileField.text = null;
            focusedItem = toField;
        } else {
            toField.text = name;
            mobileField.text = mobile;
            focusedItem = textField;
        }

        // A template overrides this focus just below.
        focusedItem.focus();

        // Layout attachment if it there are templates
        if (template != null) {
            attachmentItem.focus();
        }
    }

    // -------------------------------------------------------------------------
    // Command Handling
    // -------------------------------------------------------------------------

    public final void onCommand(String cmd) {
        // Commands are compared by identity, so callers must pass the same literal constants such
        // as "Send".
        Messaging messaging =
            Services.getMessaging();

        // Send or back
        boolean send = ("Send" == cmd);

        if (send || ("Back" == cmd)) {

            // Get data from the form
            String mobile = mobileField.text;

            // Find the contact
            Contact contact =
                contactStore.findContact(mobile);

            // If no contact, just display help
            if (send && (contact == null)) {
                // Sending without a contact returns before the message is changed. Back continues
                // even with a null contact.
                messaging.showHelp(
                    Texts.get("X.Help"),
                    Texts.get("MessageScreen.Help.SelectContact"));
                return;
            }
            String text = textField.text;

            // Set the value of the message
            message.setMobile(mobileField.text);
            message.setText(text);

            // But attach the contact when sending
            if (send) {
                // contact is non-null here, because a send with no contact returned above.
                message.setNetworkContact(contact.isNetworkContact());
                message.setServiceContact(contact.isServiceContact());
            }

            // Set attachments
            int count;
            // count is assigned inside the array size so it is still available after the try. Any
            // failure is shown, and the method returns without saving, resetting or leaving the
            // screen.
            try {
                MediaPart[] attachments =
                    new MediaPart[count = attachmentList.getCount()];

                for (int i = 0; i < count; ++i) {
                    attachments[i] = ((AttachmentItem) attachmentList.getItem(i)).part;
                }

                message.setParts(attachments);
            } catch (Throwable exc) {
                // Notify the user
                messaging.showException(exc);
                return;
            }

            // Sending or replying
            boolean pendingMoreTransfers = false;

            // Now send or ignore
            if (send || (count > 0 || (text != null && text.length() > 0))) {
                // A send is always saved. Back saves only when there is an attachment or non-empty
                // text, so an empty draft is dropped.
                pendingMoreTransfers = controller.save(message, send);
            }

            if (send) {
                // Submit without the attachment and restore it afterwards
                MessageAttachment backup = message.getAttachment();
                try {
                    // The attachment is taken off only for the submit. finally puts it back even
                    // if the submit throws.
                    message.setAttachment((MessageAttachment) null);
                    Services.submit(message.message);
                } finally {
                    message.setAttachment(backup);
                }
            }

            // Reset before leaving, so the next message starts from an empty form.
            this.reset();
            if (send) {
                messaging.onMessageSent(pendingMoreTransfers);
            } else {
                // Back to the main screen
                messaging.goBack();
            }
            return;
        } else if ("Delete" == cmd) {
            // After deleting, control falls through to the reset and goBack below.
            controller.delete(message);
        } else if ("CapturePhoto" == cmd) {
            capturePhoto();
            return;
        } else if ("AttachPhoto" == cmd) {
            // Returns without a reset, so the draft stays as it is under the pushed screen.
            messaging.pushScreen("29");
            return;
        } else if ("RemoveAttachment" == cmd) {
            if (messaging.confirm(
                Texts.get("Confirm"),
                Texts.get("Confirm.DeleteAttachment"))) {
                // The selection is cleared after removal. show(this) displays this screen again
                // after the confirmation.
                removeAttachmentItem(this.selectedAttachment);
                this.selectedAttachment = null;
                messaging.show(this);
            }
            return;
        }

        // Back to the main screen
        this.reset();
        // Reached by Delete and by any command not handled above.
        messaging.goBack();
    }

    /**
     * Captures a photo from the camera and attaches it.
     */
    private void capturePhoto() {
        // Without camera permission, the command is removed so it cannot be chosen again.
        if (!Services.isCameraAllowed()) {
            // No camera access: drop the command
            removeMenuCommand("CapturePhoto");
            return;
        }
        try {
            // The canvas to capture camera
            BaseCanvas canvas = new BaseCanvas() {
                // The canvas is painted black behind the preview.
                public final void paintContent(Painter g) {
                    g.setColor(0);
                    g.fillRect(0, 0, getWidth(), getHeight());
                }
            };
            
            // Open the camera preview on the canvas
            final CameraPreview tp =
                Services.getCamera().openPreview(canvas, Services.getCaptureOptions());

            // Create commands
            final Command backCommand =
                new Command(Texts.get("X.Back"), Command.BACK, 1);
            final Command captureCommand =
                new Command(Texts.get("X.Capture"), Command.SCREEN, 1);

            // Register on the canvas
            canvas.addCommand(backCommand);
            canvas.addCommand(captureCommand);

            canvas.setCommandListener(new SimpleCommandListener() {
                public final void execute(Command c) {
                    // Back closes the preview. Capture does not close it here; the task in
                    // attachCapturedPhoto closes it after the attachment is added.
                    if (c == backCommand) {
                        // Back to compose
                        tp.close();
                        Services.getMessaging().show(MessageComposeScreen.this);
                    } else if (c == captureCommand) {
                        attachCapturedPhoto(tp);
                    }
                }
            });

            // Show the canvas and start the preview
            Log.debug("About to show camera");
            Services.getMessaging().show(canvas);
            // The preview starts only after the canvas is on screen.
            tp.start();
        } catch (Exception exc) {
            Log.error("Error opening camera", exc);
            Services.getMessaging().showError(Texts.get("Error.NoCamera"));
            return;
        }
    }

    /**
     * Attach a snapshot from the camera and dismisses the input
     * form.
     */
    private void attachCapturedPhoto(final CameraPreview tp) {
        // The snapshot is taken on the calling thread before the task runs. A failure there is
        // logged and reported as "no snapshots".
        try {
            // Create attachment data. No text associated with this attachment
            final MediaPart attachment = new MediaPart();
    
            // Attach this part
            final byte[] data =
                tp.snapshot(Services.getSettings().snapshotFormat);
    
            Messaging messaging =
                Services.getMessaging();

            messaging.runTask(
                new BackgroundTask(Texts.get("PhotoScreen.Attaching"), false, true) {
                    private final ImageLoader imageLoader;
                    {
                        imageLoader =
                            Services.getImageLoader();
                    }
                    public final void cancel() {
                        imageLoader.cancel();
                    }
                    public final void run(MediaTransfer.MediaListener ctrl)
                    throws AbortedException, UserException {
                        nextScreen = MessageComposeScreen.this;

                        // Generate a name
                        attachment.name =
                            Texts.get("MessageScreen.Photo") +
                            (++attachmentCount);
    
                        // compressImage changes this to 2 when it rescales the image.
                        attachment.type = 1;
    
                        byte[] compressed = compressImage(attachment, data);

                        // May throw before tp.close() below is reached.
                        addAttachment(imageLoader,
                            attachment, compressed, ctrl);
                        
                        // Dispose camera here
                        tp.close();
                    }
                });
        } catch (Exception exc) {
            Log.error("Error taking snapshot", exc);
            Services.getMessaging().showError(Texts.get("Error.NoSnapshots"));
        } catch (Throwable t) {
            Services.getMessaging().showException(t);
        }
    }

    /**
     * Compress image
     */
    public final static byte[] compressImage(MediaPart part, byte[] image)
    throws UserException {

        // If not bigger than the maximum size, then it does not
        // need any transformation
        if (image == null || image.length <= maxAttachSize) {
            return image;
        }

        // When not enabled, cannot resize it
        if (!Config.getBoolean("MMS.compress.enable")) {
            // The message reports the actual byte count.
            throw new UserException(
                Texts.format("Error.TooBigPhoto",
                    new Object[] {new Integer(image.length)}));
        }

        try {
            // Need to resize it
            Image src =
                ImageUtil.createImage(image, false);

            // Calculate the relation
            int width = src.getWidth();
            int height = src.getHeight();

            // Uses int arithmetic. With the default 307200 and a 640x480 source, the width is
            // 196608000 / 1920 = 102400 and the height is 147456000 / 2560 = 57600, before
            // alignSize. With the default, a dimension above 6990 overflows the product. A zero
            // dimension throws and is reported as a UserException.
            int newWidth = Services.alignSize(
                (maxAttachSize * width) / (4 * height));
            int newHeight = Services.alignSize(
                (maxAttachSize * height) / (4 * width));

            // Set the correct type
            part.type = 2;

            // The scaled image becomes the new binary buffer
            image = ImageUtil.encode(ImageUtil.scale(src, newWidth, newHeight));
        } catch (Exception exc) {
            Log.error("Error compressing image", exc);

            // Every failure becomes a UserException; the cause is only logged.
            throw new UserException(Texts.get("Error.CannotCompressToRGB"));
        }

        return image;
    }

    // -------------------------------------------------------------------------
    // Form Visitor interface
    // -------------------------------------------------------------------------

    public final String getKey() {
        return Texts.get("MessageInputScreen.Title");
    }

    public final void onSelected(Component token) {
        // Open screen 18 with the current message
        Messaging messaging =
            Services.getMessaging();
        // Opens screen "18" with the message being composed.
        messaging.showScreen("18", message);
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
    public static void attachCapturedPhotoFrom(MessageComposeScreen screen, CameraPreview tp) {
        screen.attachCapturedPhoto(tp);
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
