package unnamed;

/**
 * Dynamic icon container.
 */
public final class AttachmentScreenFactory extends ComponentContainer {

	/** Layout for columns. */
	private static final ColumnLayout layout4 = new ColumnLayout(2, 2, new LayoutCell[] {
				new LayoutCell(0, 0, 9),
				new LayoutCell(1, 0, 5),
				new LayoutCell(0, 0, 9)
			});

	/**
	 * Constructor.
	 */
	public AttachmentScreenFactory() {
		super(layout4);
		
		focusable = true;
	}

	/**
	 * Attach collection of attachments.
	 * @param attachments
	 * @param listener
	 * @param listener2 
	 */
	public final void attachAll(MediaContent[] attachments, AttachmentOpener listener, MessageScreen listener2) {
		if (attachments != null) {
			for (MediaContent atcch : attachments) {
				// Add media content.
				addAttachmentView(atcch, listener, listener2);
			}
		}
	}
	
	/**
	 * Insert attachment.
	 * @param attachment mime attachment
	 * @param listener
	 * @param listener2 
	 */
	public final AttachmentPanel addAttachmentView(MediaContent attachment, AttachmentOpener listener, MessageScreen listener2) {
		AttachmentPanel atchItem = new AttachmentPanel(attachment, listener);
		// The panel is added before its listener field is set.
		add(atchItem);
		atchItem.listener = listener2;
		
		return atchItem;
	}

}
