/*
 * Callback that receives the UI element a selection has chosen.
 */
package unnamed;

public interface SelectionHandler {
    void onSelected(UIElement item);
}
