package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * MessageScreen creates and edits messages. This means it
 * may call the ChatManager to acquire and save messages.
 */
public final class MessageInputScreen extends FormScreen implements ButtonListener, ListHandler, AttachmentListener, DialogListener, ChangeListener
{
	/** Maximum size of an uploadable attachment. */
	private static final int maxAttachSize = ConfigManager.getInt(
		"MMS.attach.maxsize", 300 << 10);

	/** Maximum number of attachments per message. */
	private static final int maxAttachments = ConfigManager.getInt(
		"MMS.attach.maxnum", 5);
	
	private AdView adView;
	/**
	 * Numbers captured photos: set to the attachment count when a message is loaded and cleared by
	 * reset, so with two attachments the next capture gets suffix 3.
	 */
	private int attachmentCount;

	private static final TableLayout layout = new TableLayout(2, 2,
		new LayoutCell[] {
			new LayoutCell(0, 0, 10),
			new LayoutCell(1, 0, 6),
		});

	/** Item currently being viewed in this screen */
	private CallRecord message;

	private UIElement adSection;
	private AttachmentList attachments;
	private TextBoxScreen toField;
	private TextBoxScreen mobileField;
	private TextBoxScreen textField;

	/** Message queue to send message in. */
	private MessageBox sendHandler;

	/** The phonebook is used to validate new contacts. */
	private ContactManager contactBook;

	private AttachmentItem selectedAttachment;

	public MessageInputScreen() {
		super(null, layout);
		
		setStyleName("bold");

		setScreenId("MessageInputScreen");

		sendHandler = Bootstrap.getChatManager();
		contactBook = Bootstrap.getContactManager();
		
		adView = new AdView();
		adSection = this.addItem(adView);

		// Headers
		addToRow(TextLabel.createPlain("MessageScreen.To"));

		// "To:"
		toField = (TextBoxScreen) addToRow(new TextBoxScreen("MessageScreen.To", "", 100, 0));
		toField.readOnly = true;
		toField.setContainer(this);

		endRow();

		addToRow(TextLabel.createPlain("MessageScreen.Mobile"));
		
		// "Mobile number:"
		mobileField = (TextBoxScreen) addToRow(new TextBoxScreen("MessageScreen.Mobile", "", 20, TextField.PHONENUMBER));
		mobileField.readOnly = true;
		endRow().enabled = false;

		attachments = new AttachmentList();
		addItem(attachments);

		// "Message text:"
		textField = (TextBoxScreen) this.addItem(new TextBoxScreen("MessageScreen.Text", "", 32768, 0, true));
		textField.actionHandler = new UrlActionHandler();

		// Take a photo
		setCommandVisible("CapturePhoto", Bootstrap.hasCamera());

		// Attach a photo
		setCommandVisible("AttachPhoto", Bootstrap.hasFileManager());
	}

	/**
	 * Updates the attachment removal command for the focused element.
	 */
	public void updateRemoveCommand()
	{
		// The removal command is hidden first and shown again only if the focused element is an
		// attachment.
		hideCommand("RemoveAttachment");

		selectAttachment(getSelected(), true);
	}

	/**
	 * Adds a multimedia attachment to this message.
	 * @param attachment new media attachment
	 */
	public void addAttachment(Attachment attachment)
	{
		// At the limit (five by default) the new attachment is dropped after an alert and nothing
		// is added.
		if (attachments.childCount() >= maxAttachments) {
			ScreenManager.showAlert("Error",
				LocalizedText.ofKeyWithArgs("Error.TooManyAttachments", new Object[] {
					new Integer(maxAttachments)
				}), -2, null);
			return;
		}

		UIElement item = attachments.addAttachment(attachment, this, this);
		// Layout is redone before scrolling so the new entry is scrolled to at its new place.
		relayout();
		item.scrollIntoView();
	}

	/**
	 * Offers the removal command while an attachment is selected.
	 */
	public void selectAttachment(UIElement child, boolean selected)
	{
		if (child instanceof AttachmentItem) {
			setCommandVisible("RemoveAttachment", selected);
			if (selected) {
				selectedAttachment = (AttachmentItem) child;
			}
		}
	}

	/**
	 * Removes a media object from this container.
	 * @param attachment media item to remove
	 */
	private void removeAttachment(AttachmentItem attachment)
	{
		// Scroll to remaining element after deleting
		int index = attachments.indexOfChild(attachment);
		// The next attachment, or the text field when the last one goes, is picked while the index
		// is still valid. An item not in the list gives index -1, so the first attachment, if any,
		// is used.
		UIElement next = index + 1 < attachments.childCount() ?
			attachments.childAt(index + 1)
			: this.textField;
		next.scrollIntoView();
		attachments.removeChild(attachment);
		relayout();
	}

	/**
	 * Clears the current message and its attachments.
	 */
	private void reset()
	{
		message = null;

		attachments.removeAllChildren();
		attachmentCount = 0;

		updateRemoveCommand();
	}

	public void onAttachment(AttachmentItem item)
	{
		Bootstrap.runInBackground(new LoadAttachmentTask(this, "PhotoScreen.Loading", true, true, item));
	}

	/**
	 * Sets the active contact being composed, edited, or viewed.
	 * Contacts are automatically validated.
	 * @param item active message info
	 */
	public void setItem(Object item)
	{
		// Coming back from "29" (navigate) brings no record: the one being edited stays.
		if (item == null) item = message;
		// Identity check: reloading the same record keeps the text and attachments being edited
		// and does not add its attachments a second time.
		boolean isExisting = (message == item);
		message = (CallRecord) item;

		// Show the profile header if the message has one
		MessageAd ad = message.getHeader();
		// Header shown only if the record has one; updateRecipient below can still show it for a
		// known contact.
		adSection.setHidden(ad == null);
		if (null != ad) adView.loadAdRequest(ad);

		updateRecipient(message.getName());

		if (!isExisting) {
			Attachment[] slots = message.getAttachments();
			if (slots != null) {
				attachments.addAll(slots, this, this);
				attachmentCount = slots.length;
			}

			textField.text = message.getText();
		}

		// Follows the record's locked state on every call, even for the same record.
		textField.readOnly = message.isLocked();
	}

	/**
	 * Attempts to determine the owner of the given phone number from
	 * the phonebook. The owner's name and number is filled into the form.
	 * If the contact is not found, empty fields are filled instead
	 * (for new contacts).
	 *
	 * @param mobile mobile number to find
	 */
	private void updateRecipient(String mobile)
	{
		ContactProfile contactProfile = contactBook.getProfile(mobile);
		if (contactProfile != null) {
			adSection.setHidden(false);
			adView.loadSession(contactProfile);
		}
		
		// Try to see if another name exists for this number
		String name = contactBook.getDisplayName(mobile);

		// Update form fields
		UIElement next;
		// Unknown number: To shows a prompt, the number is cleared and focus goes to To. A known
		// contact fills both fields and moves focus to the text.
		if (name == null) {
			// "Select contact"
			toField.text = Messages.getMessage("MessageScreen.SelectContact");
			mobileField.text = null;

			next = this.toField;
		}
		else {
			toField.text = name;
			mobileField.text = mobile;

			next = this.textField;
		}

		next.scrollIntoView();
	}

	public void onAction(String cmd)
	{
		// Stays false unless a save runs and adds the message to the list.
		boolean added = false;

		ScreenManager screens = Bootstrap.getScreenManager();

		// Save message
		boolean send = ("Send" == cmd);
		// Commands are compared by reference, so callers must pass these same string literals.
		if (send || "Back" == cmd)
		{
			// Get contact. Alert if we can't send to this partner.
			String number = mobileField.text;
			ProfileItem contact = contactBook.findContact(number);
			// Send needs a known contact. Back keeps a draft even when the number matches no
			// contact, and contact is only read when sending.
			if (send && contact == null) {
				ScreenManager.showAlert("X.Help",
					LocalizedText.ofKey("MessageScreen.Help.SelectContact"), -2, null);
				return;
			}

			// Get message text and media, if any
			String text = textField.text;

			// Associate contact and text with message
			message.setName(mobileField.text);
			message.setText(text);
			if (send) {
				message.setStarred(contact.isHidden());
				message.setSynced(contact.isReadOnly());
			}

			int slotSize;
			// If copying the attachments fails, nothing is saved and the form is not reset.
			try {
				// Associate media with message
				Attachment[] slots = new Attachment[slotSize =
					attachments.childCount()];
				for (int i = 0; i < slotSize; i++) {
					slots[i] = ((AttachmentItem) attachments.childAt(i)).attachment;
				}
				message.setAttachments(slots);
			}
			catch (Throwable e) {
				screens.handleError(e);
				return;
			}

			// Empty messages are not saved
			if (send || slotSize > 0 || (text != null && text.length() > 0)) {
				added = sendHandler.saveMessage(message, send);
			}

			if (send) {
				// Profile header is left out while the message is handed on
				MessageAd ad = message.getHeader();
				// The header is detached only for sendMessage and is restored in finally even if
				// sendMessage throws.
				try {
					message.setHeader(null);
					Bootstrap.sendMessage(message.entry);
				} finally {
					message.setHeader(ad);
				}
			}

			// Prepare form for new message
			reset();

			// Successfully sent flag
			if (send) {
				screens.showMessageList(added);
			}

			// Cancelled flag
			else {
				screens.goBack();
			}
		}

		// Delete message
		else if ("Delete" == cmd) {
			sendHandler.deleteMessage(message);

			reset();
			screens.goBack();
		}

		// Remove attachment
		else if ("RemoveAttachment" == cmd) {
			ScreenManager.showConfirm("Confirm", LocalizedText.ofKey("Confirm.DeleteAttachment"), -2, this, "RemoveAttachment", null);
		}

		// Confirm removal of attachment
		else if ("RemoveAttachmentOK" == cmd) {
			// selectedAttachment was set by selectAttachment when the removal command was offered.
			removeAttachment(selectedAttachment);
			selectedAttachment = null;
			Bootstrap.getScreenManager().show(this);
		}

		// Go to the file location screen
		else if ("AttachPhoto" == cmd) {
			screens.navigate("29");
		}

		// Show camera preview - fires off a new thread
		else if ("CapturePhoto" == cmd) {
			// Camera opening runs as a separate task, not inside the command handler.
			Bootstrap.runTask(new NamedTask("attachPhoto") {
				public void run() {
					capturePhoto(new Dialogs());
				}});
		}
	}

	/**
	 * Displays a live video preview for taking snapshots.
	 */
	private void capturePhoto(Dialogs dialogs)
	{
		// When the camera test fails, the command is hidden so it is not offered again.
		if (!Bootstrap.testCamera(dialogs)) {
			// Disable button
			hideCommand("CapturePhoto");
			return;
		}

		try {
			// Black backdrop behind the preview.
			MenuBarCanvas opaque = new MenuBarCanvas() {
				public void paintContent(GraphicsContext g)
				{
					g.setColor(0);
					g.fillRect(0, 0, getWidth(), getHeight());
				}
			};
			VideoPlayer camera = Bootstrap.createCamera().open(opaque, Bootstrap.getCameraDevice());

			// Camera buttons
			Command captureCommand = new Command(Messages.getMessage("X.Capture"), MainCanvas.OK, 1);
			Command backCommand = new Command(Messages.getMessage("X.Back"), MainCanvas.BACK, 2);
			opaque.addCommand(backCommand);
			opaque.addCommand(captureCommand);
			// The listener keeps both commands so it can tell them apart by identity.
			opaque.setCommandListener(new CaptureCommandListener(this, backCommand, camera, captureCommand));

			// Display full screen
			Log.debug("About to show camera");
			Dialogs.show(opaque);

			// Playback starts only after the canvas is shown.
			camera.play();
		} catch (Exception e) {
			Log.logException("Error opening camera", e);
			dialogs.showAndWait("Error", LocalizedText.ofKey("Error.NoCamera"), -2);
		}
	}

	/**
	 * Grabs a snapshot image, scales it, and adds to the media component.
	 */
	void attachPhoto(VideoPlayer camera)
	{
		try {
			// Grab current frame at user's configured resolution
			final byte[] snapshot = camera.captureSnapshot(Bootstrap.getPreferences().photoResolution);
			// The frame is taken before the task. Compression and upload run in execute, and the
			// attachment is added only in finish.
			Bootstrap.runInBackground(new BackgroundTask("PhotoScreen.Attaching", false, true, this) {
				private Attachment attachment;
				private AttachmentTransfer transfer;
				private final byte[] imageBytes = snapshot;

				{
					attachment = new Attachment();
					transfer = Bootstrap.createAttachmentTransfer();
				}

				public void execute(ProgressListener listener) throws AbortException, FileException
				{
					// Upload this attachment
					attachment.name = Messages.getMessage("MessageScreen.Photo") + (++attachmentCount);
					attachment.type = 1;
					byte[] uploadBytes = compressPhoto(attachment, imageBytes);
					transfer.uploadAttachment(attachment, uploadBytes, listener);
				}

				public void finish()
				{
					addAttachment(attachment);
				}

				public void onCancel()
				{
					// Cancelling the task cancels the upload.
					transfer.cancel();
				}
			});
		}
		catch (Exception e) {
			// Exceptions get an alert; other throwables, such as errors, go to the screen
			// manager's error handler.
			// A failed snapshot leaves the camera open; the alert returns to the message form.
			camera.close();
			Log.logException("Error taking snapshot", e);
			ScreenManager.showAlert("Error", LocalizedText.ofKey("Error.NoSnapshots"), -2, null);
		}
		catch (Throwable e) {
			Bootstrap.getScreenManager().handleError(e);
		}
	}

    /**
     * Reduces the size of an image somewhat for uploading.
     *
     * @param  attachment where to set compression type to
     * @param  data bytes of original image
     * @return bytes of compressed image
     */
	public static byte[] compressPhoto(Attachment attachment, byte[] data)
		throws FileException
	{
		// Small images are unaffected
		if (data == null || data.length <= maxAttachSize) {
			// Null input, or input at or under the limit (300 << 10 = 307200 bytes by default),
			// passes through unchanged.
			return data;
		}

		// Encode into smaller image file
		if (ConfigManager.getBoolean("MMS.compress.enable")) {
			try {
				// Extract image dimensions
				Image image = ImageUtils.createImage(data, false);
				int w = image.getWidth();
				int h = image.getHeight();

				// Reduce area if (w * h) > maxSize, but keep aspect ratio.
				int newWidth = Bootstrap.integerSqrt(maxAttachSize * w / (h << 2));
				int newHeight = Bootstrap.integerSqrt(maxAttachSize * h / (w << 2));

				// Scale image to this new size
				attachment.type = 2;
                image = ImageUtils.scale(image, newWidth, newHeight);
				return ImageUtils.toBytes(image);
			}
			catch (Exception e) {
				Log.logException("Error compressing image", e);
				throw new FileException("Error.CannotCompressToRGB");
			}
		}
		// Reject large photo
		else {
			// With compression off, an oversized photo is refused with its byte length.
			throw new FileException("Error.TooBigPhoto", new Object[] {
				new Integer(data.length)
			});
		}
	}

	// Title
	public String getTitle() { return "MessageInputScreen.Title"; }
	/** Confirm answers (RemoveAttachmentOK ...) come back as actions. */
	public void onDialogResult(String key, Object value) { onAction(key); }
	public void onButtonPressed(UIElement item)
		// Show media with audio controls
		{ Bootstrap.getScreenManager().navigateWith("18", message); }
}
