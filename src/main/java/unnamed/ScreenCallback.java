package unnamed;

/**
 * Callbacks for a screen.
 */
public interface ScreenCallback {

    /**
     * Called with an update for the screen.
     * @param param the screen update argument. 
     */
    void onItemActivated(final Object param);

    /**
     * Called when the given argument is accepted.
     * @param param the screen update argument. 
     */
    void onItemSelected(final Object param);

    /**
     * A view is being dismissed and any cleanup options should occur here.
     */
    void onListEmpty();

    /**
     * Called when a view is shown.
     */
    void onListNotEmpty();
}
