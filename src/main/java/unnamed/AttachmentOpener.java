/*
 * Single-method callback that receives an attachment item to open.
 */
package unnamed;

public interface AttachmentOpener {
    void onOpen(AttachmentItem panel);
}
