package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * The screen for composing a message with attachments.
 */
public final class MessageScreen extends FormScreen implements CommandHandler2,
        SelectionHandler, ChangeListener, AttachmentOpener {

    /**
     * Above this byte size a photo is either recompressed or rejected.
     */
    private static final int maxAttachSize = Config.getInt("MMS.attach.maxsize",
            300 * 1024);

    private static final int maxAttachCount = Config.getInt("MMS.attach.maxnum", 5);

    private static final ColumnLayout layout = new ColumnLayout(2, 2,
            new LayoutCell[] { new LayoutCell(0, 0, 9), new LayoutCell(1, 0, 5), });

    private MessageItem message;

    private int attachmentCount;

    private AttachmentScreenFactory attachments;

    AttachmentPanel selected2;

    private Command sendCommand, deleteCommand, captureCommand, attachCommand,
            removeCommand;

    private Command backCommand;

    public Command cancelCommand;

    Command renameCommand;

    private AdScreen extraField;

    private UiComponent extraSection;

    private FileBrowserScreen contactPicker;

    private TextBoxScreen toField;

    private TextBoxScreen mobileField;

    private TextBoxScreen textField;

    private MessageManager sender;

    private ContactListManager contacts;

    public MessageScreen(MessageManager msgSender, ContactListManager contactList) {
        super(null, layout);
        setStyleName("bold");
        sender = msgSender;
        contacts = contactList;

        extraField = new AdScreen();
        // The extra section is hidden while the loaded message has no folder record.
        extraSection = addItem(extraField);

        // Label and field are collected as one pending group, then added together by takeItems.
        removeItem(new TextItem(Messages.get("MessageScreen.To")));
        toField = (TextBoxScreen) removeItem(new TextBoxScreen(
                Messages.get("MessageScreen.To"), "", 100, TextField.ANY));
        toField.setEditable(true);
        toField.form.listener3 = this;
        takeItems();

        removeItem(new TextItem(Messages.get("MessageScreen.Mobile")));
        mobileField = (TextBoxScreen) removeItem(new TextBoxScreen(
                Messages.get("MessageScreen.Mobile"), "", 20, TextField.PHONENUMBER));
        mobileField.setEditable(true);

        // The mobile group cannot take focus; it is filled only from the chosen contact.
        takeItems().focusable = false;

        attachments = new AttachmentScreenFactory();
        addItem(attachments);
        textField = (TextBoxScreen) addItem(new TextBoxScreen(Messages.get("MessageScreen.Text"), "", 4000, TextField.ANY, true));
        textField.setLinkHandler(new LinkHandler());

        sendCommand = new Command(Messages.get("Command.Send"), Command.SCREEN, 2);
        deleteCommand = new Command(Messages.get("Command.Delete"), Command.SCREEN, 4);
        captureCommand = App.isCameraSupported() ? new Command(
                Messages.get("Command.CapturePhoto"), Command.SCREEN, 5) : null;
        backCommand = new Command(Messages.get("Command.Back"), Command.BACK, 6);
        attachCommand = App.canAttachPhoto() ? new Command(
                Messages.get("Command.AttachPhoto"), Command.SCREEN, 6) : null;
        removeCommand = new Command(Messages.get("Command.RemoveAttachment"), Command.SCREEN, 6);

        addCommand2(sendCommand);
        addCommand2(deleteCommand);
        if (captureCommand != null) {
            addCommand2(captureCommand);
        }
        if (attachCommand != null) {
            addCommand2(attachCommand);
        }
        addCommand2(backCommand);

        cancelCommand = new Command(Messages.get("Command.Cancel"), Command.CANCEL, 1);
        renameCommand = new Command(Messages.get("Command.Rename"), Command.SCREEN, 1);

        // The remove command is added only while an attachment panel has focus.
        setCommandListener(this);
    }

    public final void onActivate() {
        removeCommand(removeCommand);
    }

    /**
     * Uploads before the view is added, so a failed upload adds no panel.
     */
    public final void addAttachment(MmsAttachmentLoader loader, MediaContent param,
            byte[] data, WaitScreen screen) throws ConfigException, AbortException {
        if (attachments.size() >= maxAttachCount) {
            AppUI controller = App.getController();
            controller.showError(Messages.format("Error.TooManyAttachments",
                    new Object[] { new Integer(maxAttachCount) }));
        } else {
            loader.upload(param, data, screen);
            UiComponent output = attachments.addAttachmentView(param, this, this);
            relayoutLater();
            output.refocus();
        }
    }

    /**
     * Tracks the focused panel so remove and rename act on it.
     */
    public final void onFocusChanged(UiComponent child, boolean value) {
        if (child instanceof AttachmentPanel) {
            AttachmentPanel location = (AttachmentPanel) child;
            if (value) {
                addCommand2(removeCommand);
                selected2 = location;
            } else {
                removeCommand(removeCommand);
            }
        }
    }

    /**
     * Focus moves to the next attachment or to the text field before removal, so it never rests on
     * a removed panel.
     */
    private void removeAttachment(AttachmentPanel attachment) {
        UiComponent next;
        int index = attachments.indexOf2(attachment);
        next = (index + 1 < attachments.size()) ? attachments.get(index + 1)
                : textField;
        next.refocus();
        attachments.remove(attachment);
        relayoutLater();
    }

    /**
     * Clears all state so the next message starts empty.
     */
    private void reset() {
        message = null;
        attachments.clear();
        attachmentCount = 0;
        deselect();
    }

    public final void onOpen(AttachmentPanel panel) {
        AppUI controller = App.getController();
        try {
            controller.runTask(new AttachmentPreview(this, Messages.get("PhotoScreen.Loading"), true, true, panel));
        } catch (Throwable e) {
            // The generic rethrow passes checked exceptions through without declaring them.
            throw MessageScreen.<RuntimeException>rethrow(e);
        }
    }

    /**
     * The attachment counter starts at the loaded part count so new photo names continue the
     * numbering.
     */
    public final void loadMessage(MessageItem param) {
        message = param;
        ContactRecord extra;
        MediaContent[] parts;

        extra = param.getFolder();
        extraSection.postSetHidden(extra == null);
        if (extra != null) {
            extraField.setAds(extra);
        }

        setRecipient(param.getAddress());

        if ((parts = param.getParts()) != null) {
            attachments.attachAll(parts, this, this);
            attachmentCount = parts.length;
        }

        textField.setText(param.getLabel());
    }

    /**
     * An unknown number shows a prompt and clears the mobile field.
     */
    public final void setRecipient(String mobile) {
        String name;
        UiComponent next;

        if ((name = contacts.getContactName(mobile)) == null) {
            toField.setText(Messages.get("MessageScreen.SelectContact"));
            mobileField.setText((String) null);
            next = toField;
        } else {
            toField.setText(name);
            mobileField.setText(mobile);
            next = textField;
        }
        next.refocus();
    }

    public final void onCommand(Command command) {
        AppUI controller;
        boolean success = false;
        // Send and back both save; only send needs a known contact and dispatches.
        if (command == sendCommand || command == backCommand) {
            boolean sendSms = (command == sendCommand);
            String mobile = mobileField.getText();
            UserAccount contact = contacts.findContact(mobile);

            if (sendSms && contact == null) {
                controller = App.getController();
                controller.showInfo(Messages.get("Command.Help"),
                        Messages.get("MessageScreen.Help.SelectContact"));
                return;
            }

            String text = textField.getText();
            int count = 0;
            message.setAddress(mobileField.getText());
            message.setLabel(text);
            if (sendSms) {
                message.setUnread(contact.isEnabled());
            }

            try {
                MediaContent[] result = new MediaContent[count = attachments.size()];
                for (int i = 0; i < count; i++) {
                    result[i] = ((AttachmentPanel) attachments.get(i)).attachment;
                }
                message.setParts(result);
            } catch (Throwable e) {
                App.getController().handleError(e);
                return;
            }

            // Back with no text or attachments saves nothing and reports failure.
            if (sendSms || count > 0 || (text != null && text.length() > 0)) {
                success = sender.saveMessage(message, sendSms);
            }

            // The folder record is detached only while dispatching and restored even if dispatch
            // throws.
            if (sendSms) {
                ContactRecord extra = message.getFolder();
                try {
                    message.setFolder(null);
                    App.dispatchMessage(message.key);
                } finally {
                    message.setFolder(extra);
                }
            }

            reset();
            controller = App.getController();
            controller.showIncomingScreen(success);
        } else if (command == deleteCommand) {
            sender.deleteMessage(message);
            reset();
            controller = App.getController();
            controller.showIncomingScreen(false);
        } else if (command == captureCommand) {
            openCamera();
        } else if (command == attachCommand) {
            openContactPicker();
        } else if (command == cancelCommand) {
            controller = App.getController();
            controller.showScreen(this); // Back to MessageScreen
        } else if (command == removeCommand) {
            controller = App.getController();
            // The selection is cleared only after the user confirms.
            if (controller.confirm(Messages.get("Confirm"),
                    Messages.get("Confirm.DeleteAttachment"))) {
                removeAttachment(selected2);
                selected2 = null;
                controller.showScreen(this); // Back to MessageScreen
            }
        } else if (command == renameCommand) {
            new RenameAttachmentScreen(this, selected2);
        } else {
            reset();
            controller = App.getController();
            controller.showIncomingScreen(false);
        }
    }

    private void openCamera() {
        VideoPlayer cameraPlayer = null;
        // Without capture support the command is removed for good.
        if (!App.canCapture()) {
            removeCommand(captureCommand);
            return;
        }
        try {
            Canvas shutter;
            Command backCmd, captureCmd;

            shutter = new Canvas() {
                public final void paint(Graphics g) {
                    g.setColor(0);
                    g.fillRect(0, 0, getWidth(), getHeight());
                }
            };

            cameraPlayer = App.getMediaFactory().open((Displayable) shutter,
                    App.getCameraLocator());

            backCmd = new Command(Messages.get("Command.Back"), Command.BACK, 1);
            captureCmd = new Command(Messages.get("Command.Capture"), Command.SCREEN,
                    1);
            shutter.addCommand(backCmd);
            shutter.addCommand(captureCmd);

            final VideoPlayer _cameraPlayer = cameraPlayer;
            final Command _backCmd = backCmd, _captureCmd = captureCmd;
            // Back closes the player before returning, so the camera is released.
            shutter.setCommandListener(new AsyncCommandScreen() {
                public final void onCommand(Command command) {
                    if (command == _backCmd) {
                        _cameraPlayer.close();
                        App.getController().showScreen(MessageScreen.this);
                    } else if (command == _captureCmd) {
                        onPhotoTaken(_cameraPlayer);
                    }
                }
            });

            AppLog.debug("About to show camera");
            AppUI controller = App.getController();
            controller.showDisplayable(shutter);
            // Playback starts after the shutter canvas is shown.
            cameraPlayer.play();
        } catch (Exception ioe) {
            AppLog.logException("Error opening camera", ioe);
            AppUI controller = App.getController();
            controller.showError(Messages.get("Error.NoCamera"));
        }
    }

    private void onPhotoTaken(VideoPlayer player) {
        try {
            MediaContent attachment = new MediaContent();
            // Any failure before the task is queued is logged and reported as no snapshots.
            final byte[] bytes = player.snapshot(App.getSettings().snapshotUrl);
            AlertPlayer.playAlert("onTakenPicture");

            final MediaContent _attachment = attachment;
            final byte[] _bytes = bytes;
            final VideoPlayer _cameraPlayer = player;
            MessageHandler task = new MessageHandler(Messages.get("PhotoScreen.Attaching"), false, true) {
                private MmsAttachmentLoader loader = App.getAttachmentLoader();

                public final void handle(WaitScreen screen) throws AbortException,
                        ConfigException {
                    payload = MessageScreen.this;
                    // Names are numbered from the counter, e.g. the third photo is the photo label
                    // plus "3".
                    _attachment.id = Messages.get("MessageScreen.Photo") + "" + (++attachmentCount);
                    _attachment.kind = 1;
                    addAttachment(loader, _attachment, compressPhoto(_attachment, _bytes), screen);
                    // The player is closed only after a successful attach.
                    _cameraPlayer.close();
                }

                public final void onStart() {
                    loader.cancel();
                }
            };
            App.getController().runTask(task);
        } catch (Exception ex) {
            AppLog.logException("Error taking snapshot", ex);
            AppUI controller = App.getController();
            controller.showError(Messages.get("Error.NoSnapshots"));
        } catch (Throwable e) {
            App.getController().handleError(e);
        }
    }

    /**
     * Returns the bytes unchanged when within the limit; content.kind becomes 2 when recompressed.
     */
    public static byte[] compressPhoto(MediaContent content, byte[] bytes)
            throws ConfigException {
        if (bytes != null && bytes.length > maxAttachSize) {
            if (!Config.hasKey("MMS.compress.enable")) {
                throw new ConfigException(Messages.format("Error.TooBigPhoto",
                        new Object[] { new Integer(bytes.length) }));
            }
            try {
                Image image;
                int newWidth, newHeight;
                int oldWidth, oldHeight;
                image = ImageUtils.createImage(bytes, false);
                oldWidth = image.getWidth();
                oldHeight = image.getHeight();
                // Assumes about 4 bytes per pixel. Example: limit 307200 and a 4:3 image give
                // widths near 102400 and heights near 57600 before App.fitDimension.
                newWidth = App.fitDimension(maxAttachSize * oldWidth / (4 * oldHeight));
                newHeight = App.fitDimension(maxAttachSize * oldHeight / (4 * oldWidth));
                content.kind = 2;
                bytes = ImageUtils.imageToBytes(ImageUtils.scale(image, newWidth, newHeight));
            } catch (Exception ex) {
                AppLog.logException("Error compressing image", ex);
                throw new ConfigException(Messages.get("Error.CannotCompressToRGB"));
            }
        }
        return bytes;
    }

    /**
     * Built once; on a config error it is reported and retried next time.
     */
    private void openContactPicker() {
        if (contactPicker == null) {
            try {
                contactPicker = new FileBrowserScreen(this);
            } catch (ConfigException ioe) {
                AppUI controller = App.getController();
                controller.showError(ioe.getMessage());
            }
        }
        if (contactPicker != null) {
            AppUI controller = App.getController();
            controller.showScreen(contactPicker);
        }
    }

    public final String getTitle() {
        return Messages.get("MessageInputScreen.Title");
    }

    public final void onSelected(UiComponent item) {
        App.getController().showCalls(1);
    }

    // Rethrows any exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
