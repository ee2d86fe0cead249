package unnamed;

import com.zalrinor.fcop.FileUtils;

/**
 * Attachment panel.
 */
public final class AttachmentPanel extends ComponentContainer {

	/** Name label. */
	private TextItem nameLabel;
	
	/** Size label. */
	private TextItem sizeLabel;

	/** Media content attachment. */
	public MediaContent attachment;

	/** Attachment opener. */
	private AttachmentOpener listener4;

	/**
	 * Constructor.
	 * @param attachment media content item
	 * @param listener attachment opener
	 */
	public AttachmentPanel(MediaContent attachment, AttachmentOpener listener) {
		this.attachment = attachment;
		this.listener4 = listener;
		
		// Every attachment uses the same photo icon, whatever its type.
		ImageItem icon = new ImageItem(ImageCache.load("/mms/photo.png"));
		
		nameLabel = new TextItem(attachment.text);
		nameLabel.setStyleName("atch");
		
		sizeLabel = new TextItem(Messages.get("MessageScreen.Size")
				 + FileUtils.formatSize(attachment.priority));
		
		add(icon);
		add(nameLabel);
		add(sizeLabel);
		
		// Set after the children are added.
		exclusive = true;
		setStyleName("atchpane");
	}
	
	// UiComponent

	/**
	 * Handle now item is focused.
	 * @param x position x
	 * @param keyCode pressed key code (may be PointerEvent)
	 * @return result
	 */
	public final boolean isVisibleAt(int x, int keyCode) {
		// Backspace opens the attachment when an opener is set; any other key goes to the
		// container.
		if ((keyCode == '\b') && (listener4 != null)) {
			// Backspace key.
			listener4.onOpen(this);
			
			return true;
		}
		
		return super.isVisibleAt(x, keyCode);
	}

	// API
	
	/**
	 * Update name and icon.
	 * @param text name or status description
	 */
	public final void setText(String text) {
		// Updates the model text as well as the label, so both stay in step.
		attachment.text = text;
		nameLabel.setText(text);
	}
}
