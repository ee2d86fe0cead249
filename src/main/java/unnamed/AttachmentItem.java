package unnamed;

import com.zalrinor.fcop.FileUtils;

/**
 * Attachment panel.
 */
public final class AttachmentItem extends CompositeComponent {

	/** Name label. */
	private TextLabel nameLabel;
	
	/** Size label. */
	private TextLabel sizeLabel;

	/** Media content attachment. */
	public Attachment attachment;

	/** Attachment opener. */
	private AttachmentListener opener;

	/** Told when this item gains or loses the focus. */
	public ChangeListener listener;

	/**
	 * Constructor.
	 * @param attachment media content item
	 * @param listener attachment opener
	 */
	public AttachmentItem(Attachment attachment, AttachmentListener listener) {
		this.attachment = attachment;
		this.opener = listener;
		
		// Every attachment uses the same photo icon, whatever its type.
		ImageItem icon = new ImageItem(ImageCache.getImage("/mms/photo.png"));
		
		nameLabel = TextLabel.createLiteral(attachment.name);
		nameLabel.setStyleName("atch");
		
		sizeLabel = TextLabel.createLiteral(Messages.getMessage("MessageScreen.Size")
				 + FileUtils.formatSize(attachment.size));
		
		addChild(icon);
		addChild(nameLabel);
		addChild(sizeLabel);
		
		// Set after the children are added.
		leaf = true;
		setStyleName("atchpane");
	}
	
	// UIElement

	/**
	 * Opens the attachment when it is activated (FIRE or a tap) and an opener is set; otherwise
	 * the activation goes to the container.
	 * @return result
	 */
	public final boolean notifyContainer() {
		if (opener != null) {
			opener.onAttachment(this);
			
			return true;
		}
		
		return super.notifyContainer();
	}

	/**
	 * Tells the listener when the focus comes to or leaves this item.
	 */
	public final void setSelected(boolean selected) {
		super.setSelected(selected);
		if (listener != null) {
			listener.selectAttachment(this, selected);
		}
	}

	// API
	
	/**
	 * Update name and icon.
	 * @param text name or status description
	 */
	public final void setText(String text) {
		// Updates the model text as well as the label, so both stay in step.
		attachment.name = text;
		nameLabel.setLiteral(text);
	}
}
