/*
 * Composition form for a message record with a recipient, text and up to a configured number of
 * attachments. loadMessage copies a record into the fields. The menu, dialogs, camera canvas and
 * image viewer all route their commands into onCommand, which writes the fields back, saves or
 * deletes through the message box and returns to the message list. Attachments come from camera
 * snapshots, compressed when over the size limit, and are uploaded before they join the list. The
 * record, the selected attachment and the photo counter are shared between these paths, and reset
 * clears them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * The screen for composing a message with attachments.
 */
public final class MessageScreen extends FormScreen implements
        ButtonListener, ChangeListener, AttachmentListener, DialogListener {

    /**
     * Byte limit above which camera photos are recompressed or rejected; the default is 300 KiB.
     */
    private static final int maxAttachSize = ConfigManager.getInt("MMS.attach.maxsize",
            300 * 1024);

    /**
     * Attachment count at which addAttachment refuses further items.
     */
    private static final int maxAttachCount = ConfigManager.getInt("MMS.attach.maxnum", 5);

    private static final TableLayout layout = new TableLayout(2, 2,
            new LayoutCell[] { new LayoutCell(0, 0, 9), new LayoutCell(1, 0, 5), });

    /**
     * Record being edited. reset nulls it, so send, back and delete need a loadMessage first.
     */
    private CallRecord message;

    /**
     * Numbers camera photos: set to the loaded part count, raised by each snapshot and not lowered
     * when an attachment is removed.
     */
    private int attachmentCount;

    private AttachmentList attachments;

    /**
     * Attachment that remove and rename act on. It is set by selection and by the image preview,
     * and cleared after removal.
     */
    AttachmentItem selectedAttachment;

    /**
     * Menu entries looked up by name; capture and attach stay null when the phone lacks the
     * feature.
     */
    private ListItem sendCommand, deleteCommand, captureCommand, attachCommand,
            removeCommand;

    private ListItem backCommand;

    /**
     * Plain lcdui commands used on the image viewer rather than in the menu; cancel returns to
     * this form.
     */
    public Command cancelCommand;

    Command renameCommand;

    private AdScreen adScreen;

    private UIElement adSection;

    private FileBrowserScreen fileBrowser;

    private TextBoxScreen toField;

    private TextBoxScreen mobileField;

    private TextBoxScreen textField;

    private MessageBox sender;

    private ContactManager contacts;

    public MessageScreen(MessageBox msgSender, ContactManager contactList) {
        super(null, layout);
        setStyleName("bold");
        setScreenId("MessageInputScreen");
        sender = msgSender;
        contacts = contactList;

        adScreen = new AdScreen();
        // The ad section is hidden while the loaded message has no header.
        adSection = addItem(adScreen);

        addToRow(TextLabel.createPlain("MessageScreen.To"));
        toField = (TextBoxScreen) addToRow(new TextBoxScreen(
                "MessageScreen.To", "", 100, TextField.ANY));
        // The recipient fields are filled only through setRecipient.
        toField.readOnly = true;
        toField.setContainer(this);
        endRow();

        addToRow(TextLabel.createPlain("MessageScreen.Mobile"));
        mobileField = (TextBoxScreen) addToRow(new TextBoxScreen(
                "MessageScreen.Mobile", "", 20, TextField.PHONENUMBER));
        mobileField.readOnly = true;

        endRow().enabled = false;

        attachments = new AttachmentList();
        addItem(attachments);
        textField = (TextBoxScreen) addItem(new TextBoxScreen("MessageScreen.Text", "", 4000, TextField.ANY, true));
        textField.actionHandler = new UrlActionHandler();

        // The commands are the menu's items of the same names.
        sendCommand = getCommand("Send");
        deleteCommand = getCommand("Delete");
        captureCommand = Bootstrap.hasCamera() ? getCommand(
                "CapturePhoto") : null;
        backCommand = getCommand("Back");
        attachCommand = Bootstrap.hasFileManager() ? getCommand(
                "AttachPhoto") : null;
        removeCommand = getCommand("RemoveAttachment");

        // Remove is not shown here; selectAttachment shows it once an attachment gains focus.
        showCommand(sendCommand);
        showCommand(deleteCommand);
        if (captureCommand != null) {
            showCommand(captureCommand);
        }
        if (attachCommand != null) {
            showCommand(attachCommand);
        }
        showCommand(backCommand);
        // The menu shows its items until hidden, so those the phone cannot serve are hidden.
        setCommandVisible("CapturePhoto", captureCommand != null);
        setCommandVisible("AttachPhoto", attachCommand != null);

        cancelCommand = new Command(Messages.get("Command.Cancel"), Command.CANCEL, 1);
        renameCommand = new Command(Messages.get("Command.Rename"), Command.SCREEN, 1);

    }

    public final void onActivate() {
        // Hidden again on each activation until an attachment is selected.
        removeCommand(removeCommand);
    }

    public final void addAttachment(AttachmentTransfer loader, Attachment attachment,
            byte[] data, ProgressListener listener) throws FileException, AbortException {
        // Counts the list's children rather than attachmentCount, so loaded and removed items are
        // both reflected.
        if (attachments.childCount() >= maxAttachCount) {
            ScreenManager.showAlert("Error", LocalizedText.ofKeyWithArgs("Error.TooManyAttachments",
                    new Object[] { new Integer(maxAttachCount) }), -2, null);
        } else {
            // Upload comes first, so if it throws the list is left unchanged.
            loader.uploadAttachment(attachment, data, listener);
            UIElement item = attachments.addAttachment(attachment, this, this);
            // Layout is refreshed before scrolling so that the new item has its final position.
            relayout();
            item.scrollIntoView();
        }
    }

    /**
     * Losing selection hides the remove command but leaves selectedAttachment set.
     */
    public final void selectAttachment(UIElement child, boolean selected) {
        if (child instanceof AttachmentItem) {
            AttachmentItem item = (AttachmentItem) child;
            if (selected) {
                showCommand(removeCommand);
                selectedAttachment = item;
            } else {
                removeCommand(removeCommand);
            }
        }
    }

    private void removeAttachment(AttachmentItem attachment) {
        UIElement next;
        // Before removing, scrolls to the following attachment, or to the text field when the last
        // one goes. For example, removing index 2 of 3 moves to the text field.
        int index = attachments.indexOfChild(attachment);
        next = (index + 1 < attachments.childCount()) ? attachments.childAt(index + 1)
                : textField;
        next.scrollIntoView();
        attachments.removeChild(attachment);
        relayout();
    }

    /**
     * Leaves the recipient and text fields as they are; loadMessage overwrites them.
     */
    private void reset() {
        message = null;
        attachments.removeAllChildren();
        attachmentCount = 0;
        deselect();
    }

    public final void onAttachment(AttachmentItem panel) {
        try {
            Bootstrap.runInBackground(new AttachmentPreview(this, "PhotoScreen.Loading", true, true, panel));
        } catch (Throwable e) {
            // Any failure while starting the preview is rethrown unchecked.
            throw MessageScreen.<RuntimeException>rethrow(e);
        }
    }

    /**
     * Appends the record's attachments without clearing the list, so reset must run between
     * records.
     */
    public final void loadMessage(CallRecord record) {
        message = record;
        MessageAd ad;
        Attachment[] parts;

        ad = record.getHeader();
        adSection.postSetHidden(ad == null);
        if (ad != null) {
            adScreen.setAds(ad);
        }

        setRecipient(record.getName());

        if ((parts = record.getAttachments()) != null) {
            attachments.addAll(parts, this, this);
            // The next camera photo is numbered after the loaded parts; for example, 2 parts make
            // it number 3.
            attachmentCount = parts.length;
        }

        textField.text = record.getText();
    }

    /**
     * An unknown number puts a prompt in To, clears the mobile field and focuses To. A known
     * number shows the contact's name and number and focuses the text.
     */
    public final void setRecipient(String mobile) {
        String name;
        UIElement next;

        if ((name = contacts.getDisplayName(mobile)) == null) {
            toField.text = Messages.get("MessageScreen.SelectContact");
            mobileField.text = null;
            next = toField;
        } else {
            toField.text = name;
            mobileField.text = mobile;
            next = textField;
        }
        next.scrollIntoView();
    }

    /**
     * Menu commands come as the names of the menu's items; the remove confirm answers with
     * RemoveAttachmentOK.
     */
    public final void onAction(String action) {
        // The confirmation result is matched by reference to this literal and passed on as a
        // string. Other names go through the menu, and names the menu lacks are ignored.
        if (action == "RemoveAttachmentOK") {
            onCommand(action);
        } else if (menu.findCommand(action) != null) {
            onCommand(menu.findCommand(action));
        }
    }

    public final void onDialogResult(String key, Object value) {
        // Dialog keys are handled the same way as menu actions.
        onAction(key);
    }

    public final void onCommand(Object command) {
        ScreenManager controller;
        boolean success = false;
        // Send and back share the save path; back saves without dispatching.
        if (command == sendCommand || command == backCommand) {
            boolean sendSms = (command == sendCommand);
            String mobile = mobileField.text;
            ProfileItem contact = contacts.findContact(mobile);

            // Sending needs a number that matches a contact; back does not.
            if (sendSms && contact == null) {
                ScreenManager.showAlert("X.Help",
                        LocalizedText.ofKey("MessageScreen.Help.SelectContact"), -2, null);
                return;
            }

            String text = textField.text;
            int count = 0;
            // The name comes from the mobile field, which is null when no contact was chosen.
            message.setName(mobileField.text);
            message.setText(text);
            if (sendSms) {
                // When sending, the starred flag is taken from the contact's hidden flag.
                message.setStarred(contact.isHidden());
            }

            try {
                // Attachments are copied in list order; a failure is reported and the form stays
                // open.
                Attachment[] result = new Attachment[count = attachments.childCount()];
                for (int i = 0; i < count; i++) {
                    result[i] = ((AttachmentItem) attachments.childAt(i)).attachment;
                }
                message.setAttachments(result);
            } catch (Throwable e) {
                Bootstrap.getScreenManager().handleError(e);
                return;
            }

            // Saves only when sending or when there is content. For example, back with no
            // attachments and empty text saves nothing and reports false.
            if (sendSms || count > 0 || (text != null && text.length() > 0)) {
                success = sender.saveMessage(message, sendSms);
            }

            // The header is detached only while dispatching and restored even if dispatch
            // throws.
            if (sendSms) {
                MessageAd ad = message.getHeader();
                try {
                    message.setHeader(null);
                    Bootstrap.sendMessage(message.entry);
                } finally {
                    message.setHeader(ad);
                }
            }

            // Cleared before leaving, so the next loadMessage starts from an empty list.
            reset();
            controller = Bootstrap.getScreenManager();
            controller.showMessageList(success);
        } else if (command == deleteCommand) {
            // Deletes the record and returns with a false flag.
            sender.deleteMessage(message);
            reset();
            controller = Bootstrap.getScreenManager();
            controller.showMessageList(false);
        } else if (command == captureCommand) {
            openCamera();
        } else if (command == attachCommand) {
            openFileBrowser();
        } else if (command == cancelCommand) {
            controller = Bootstrap.getScreenManager();
            controller.showScreen(this); // Back to MessageScreen
        } else if (command == removeCommand) {
            // Asks for confirmation with this screen as listener; removal happens on
            // RemoveAttachmentOK.
            ScreenManager.showConfirm("Confirm",
                    LocalizedText.ofKey("Confirm.DeleteAttachment"), -2, this, "RemoveAttachment", null);
        } else if (command == "RemoveAttachmentOK") {
            controller = Bootstrap.getScreenManager();
            removeAttachment(selectedAttachment);
            selectedAttachment = null;
            controller.showScreen(this); // Back to MessageScreen
        } else if (command == renameCommand) {
            // The rename screen shows itself from its constructor.
            new RenameAttachmentScreen(this, selectedAttachment);
        } else {
            // Any other command leaves without saving and clears the form.
            reset();
            controller = Bootstrap.getScreenManager();
            controller.showMessageList(false);
        }
    }

    private void openCamera() {
        VideoPlayer cameraPlayer = null;
        // On a phone without a camera, the capture command is removed instead of opening anything.
        if (!Bootstrap.hasCamera()) {
            removeCommand(captureCommand);
            return;
        }
        try {
            Canvas shutter;
            Command backCmd, captureCmd;

            // Black canvas that the camera player draws its preview into; its commands drive back
            // and capture.
            shutter = new Canvas() {
                public final void paint(Graphics g) {
                    g.setColor(0);
                    g.fillRect(0, 0, getWidth(), getHeight());
                }
            };

            cameraPlayer = Bootstrap.createCamera().open(shutter,
                    Bootstrap.getCameraDevice());

            backCmd = new Command(Messages.get("X.Back"), Command.BACK, 1);
            captureCmd = new Command(Messages.get("X.Capture"), Command.SCREEN,
                    1);
            shutter.addCommand(backCmd);
            shutter.addCommand(captureCmd);

            final VideoPlayer player = cameraPlayer;
            shutter.setCommandListener(new AsyncCommandTask() {
                public final void execute(Command command) {
                    // Back closes the player before returning; capture hands the player to
                    // onPhotoTaken.
                    if (command == backCmd) {
                        player.close();
                        Bootstrap.getScreenManager().showScreen(MessageScreen.this);
                    } else if (command == captureCmd) {
                        onPhotoTaken(player);
                    }
                }
            });

            AppLog.debug("About to show camera");
            ScreenManager controller = Bootstrap.getScreenManager();
            // The canvas is shown before playback starts.
            controller.showDisplayable(shutter);
            cameraPlayer.play();
        } catch (Exception ioe) {
            // Any exception while opening is logged and shown as a no-camera alert.
            AppLog.logException("Error opening camera", ioe);
            ScreenManager.showAlert("Error", LocalizedText.ofKey("Error.NoCamera"), -2, null);
        }
    }

    private void onPhotoTaken(VideoPlayer player) {
        try {
            Attachment attachment = new Attachment();
            // Takes a snapshot at the preferred resolution, then a sound confirms the capture.
            final byte[] bytes = player.captureSnapshot(Bootstrap.getPreferences().photoResolution);
            AlertPlayer.playAlert("onTakenPicture");

            // Background task that names, compresses, uploads and adds the photo; cancelling it
            // aborts the upload.
            BackgroundTask task = new BackgroundTask("PhotoScreen.Attaching", false, true) {
                private AttachmentTransfer loader = Bootstrap.createAttachmentTransfer();

                public final void execute(ProgressListener screen) throws AbortException,
                        FileException {
                    // Form to show once the task ends.
                    nextScreen = MessageScreen.this;
                    // The counter is raised before use, so the first photo of a fresh message is
                    // number 1.
                    attachment.name = Messages.get("MessageScreen.Photo") + "" + (++attachmentCount);
                    // Type starts as 1; compressPhoto changes it to 2 if it recompresses.
                    attachment.type = 1;
                    addAttachment(loader, attachment, compressPhoto(attachment, bytes), screen);
                    // The camera closes once the photo has been added.
                    player.close();
                }

                public final void cancel() {
                    loader.cancel();
                }
            };
            Bootstrap.runInBackground(task);
        } catch (Exception ex) {
            // A failed snapshot leaves the camera open; the alert returns to the message form.
            player.close();
            AppLog.logException("Error taking snapshot", ex);
            ScreenManager.showAlert("Error", LocalizedText.ofKey("Error.NoSnapshots"), -2, null);
        } catch (Throwable e) {
            Bootstrap.getScreenManager().handleError(e);
        }
    }

    /**
     * Returns the bytes unchanged when within the limit; content.type becomes 2 when recompressed.
     */
    public static byte[] compressPhoto(Attachment content, byte[] bytes)
            throws FileException {
        // Null or within-limit photos pass through unchanged.
        if (bytes != null && bytes.length > maxAttachSize) {
            // With compression disabled, an oversized photo is rejected with its byte count.
            if (!ConfigManager.getBoolean("MMS.compress.enable")) {
                throw new FileException("Error.TooBigPhoto",
                        new Object[] { new Integer(bytes.length) });
            }
            try {
                Image image;
                int newWidth, newHeight;
                int oldWidth, oldHeight;
                image = ImageUtils.createImage(bytes, false);
                oldWidth = image.getWidth();
                oldHeight = image.getHeight();
                // Assumes about 4 bytes per pixel. Example: limit 307200 and a 4:3 image give
                // widths near 102400 and heights near 57600 before Bootstrap.integerSqrt.
                newWidth = Bootstrap.integerSqrt(maxAttachSize * oldWidth / (4 * oldHeight));
                // In that example the result is about 320 by 240 pixels, which at 4 bytes each
                // matches the 307200-byte limit.
                newHeight = Bootstrap.integerSqrt(maxAttachSize * oldHeight / (4 * oldWidth));
                content.type = 2;
                bytes = ImageUtils.toBytes(ImageUtils.scale(image, newWidth, newHeight));
            } catch (Exception ex) {
                AppLog.logException("Error compressing image", ex);
                throw new FileException("Error.CannotCompressToRGB");
            }
        }
        return bytes;
    }

    private void openFileBrowser() {
        // The browser is built once and reused. If construction fails, the error is shown and the
        // next call tries again.
        if (fileBrowser == null) {
            try {
                fileBrowser = new FileBrowserScreen();
            } catch (FileException ioe) {
                ScreenManager.showAlert("Error", LocalizedText.ofLiteral(ioe.getMessage()), -2, null);
            }
        }
        if (fileBrowser != null) {
            ScreenManager controller = Bootstrap.getScreenManager();
            controller.showScreen(fileBrowser);
        }
    }

    public final String getTitle() {
        return "MessageInputScreen.Title";
    }

    public final void onButtonPressed(UIElement item) {
        Bootstrap.getScreenManager().navigateWith("18", message);
    }

    // Rethrows any exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
