package unnamed;

/**
 * Asynchronous handler for photo attachment loading.
 */
public interface AttachmentListener
{
	/**
	 * Receives the attachment item whose content should be loaded.
	 */
	void onAttachment(AttachmentItem mti);
}
