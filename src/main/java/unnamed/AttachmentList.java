package unnamed;

/**
 * Dynamic icon container.
 */
public final class AttachmentList extends CompositeComponent {

	/** Layout for columns. */
	private static final TableLayout layout4 = new TableLayout(2, 2, new LayoutCell[] {
				new LayoutCell(0, 0, 9),
				new LayoutCell(1, 0, 5),
				new LayoutCell(0, 0, 9)
			});

	/**
	 * Constructor.
	 */
	public AttachmentList() {
		super(layout4);
		
		enabled = true;
	}

	/**
	 * Attach collection of attachments.
	 * @param attachments
	 * @param listener
	 * @param listener2 
	 */
	public final void addAll(Attachment[] attachments, AttachmentListener listener, ChangeListener listener2) {
		if (attachments != null) {
			for (Attachment atcch : attachments) {
				// Add media content.
				addAttachment(atcch, listener, listener2);
			}
		}
	}
	
	/**
	 * Insert attachment.
	 * @param attachment mime attachment
	 * @param listener
	 * @param listener2 
	 */
	public final AttachmentItem addAttachment(Attachment attachment, AttachmentListener listener, ChangeListener listener2) {
		AttachmentItem atchItem = new AttachmentItem(attachment, listener);
		// The panel is added before its listener field is set.
		addChild(atchItem);
		atchItem.listener = listener2;
		
		return atchItem;
	}

}
