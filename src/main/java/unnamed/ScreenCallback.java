package unnamed;

/**
 * Callbacks for a screen.
 */
public interface ScreenCallback {

    /**
     * Called with the item the user activated.
     * @param param the activated item.
     */
    void onItemActivated(final Object param);

    /**
     * Called when the selection changes.
     * @param param the newly selected item, or null.
     */
    void onItemSelected(final Object param);

    /**
     * Called when the list has no items after a change of its model.
     */
    void onListEmpty();

    /**
     * Called when the list has items after a change of its model.
     */
    void onListNotEmpty();
}
