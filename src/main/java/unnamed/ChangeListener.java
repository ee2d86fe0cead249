package unnamed;

/**
 * Told when an attachment item gains or loses the focus.
 */
public interface ChangeListener {
    void selectAttachment(UIElement child, boolean focused);
}
