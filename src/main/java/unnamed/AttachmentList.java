package unnamed;

/**
 * Dynamic icon container.
 */
public final class AttachmentList extends CompositeComponent {

	/** Layout for columns. */
	private static final TableLayout columnLayout = new TableLayout(2, 2, new LayoutCell[] {
				new LayoutCell(0, 0, 9),
				new LayoutCell(1, 0, 5),
				new LayoutCell(0, 0, 9)
			});

	/**
	 * Constructor.
	 */
	public AttachmentList() {
		super(columnLayout);
		
		enabled = true;
	}

	/**
	 * Attach collection of attachments.
	 * @param attachments
	 * @param listener
	 * @param changeListener 
	 */
	public final void addAll(Attachment[] attachments, AttachmentListener listener, ChangeListener changeListener) {
		if (attachments != null) {
			for (Attachment attachment : attachments) {
				// Add media content.
				addAttachment(attachment, listener, changeListener);
			}
		}
	}
	
	/**
	 * Insert attachment.
	 * @param attachment mime attachment
	 * @param listener
	 * @param changeListener 
	 */
	public final AttachmentItem addAttachment(Attachment attachment, AttachmentListener listener, ChangeListener changeListener) {
		AttachmentItem item = new AttachmentItem(attachment, listener);
		// The panel is added before its listener field is set.
		addChild(item);
		item.listener = changeListener;
		
		return item;
	}

}
