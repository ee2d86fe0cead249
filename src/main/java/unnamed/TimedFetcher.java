package unnamed;

/**
 * Screen that is shown until a result is delivered
 * or the wait times out.
 *
 */

public final class TimedFetcher extends DialogScreen implements ListHandler
{

    // ---- Fields ----

    /** Waits for the result */
    public Monitor monitor;


    /** Display result */
    public String result;


    /** Screen name */
    public String name;

    // ---- Implementation ----

    /**
     * Store the result and wake up the waiting fetch
     */
     public final void deliverResult(String result)
    {
        this.result = result;
        // Wakes the wait in fetchWithTimeout, which then returns this result.
        monitor.signal();
    }

    /** Show this screen and wait for the result; -2 waits without limit */
    public final String fetchWithTimeout(int millis) {

        ScreenManager screens;

        // The current screen is saved before this one is shown, so it can be restored afterwards.
        UIElement previousTop = (screens = Bootstrap.getScreenManager()).mainView.getContent();

        // Reset so that a timeout returns null unless deliverResult ran during this wait.
        result = null;
        monitor = new Monitor();

        screens.show(this);

        try {
            // -2 is passed to the monitor as 0.
            monitor.await(millis == -2 ? 0 : millis);

        } finally {
            // Runs even if the wait throws, so the earlier screen is always shown again.
            screens.show(previousTop);
        }

        return result;
    }

    /**
     * Adds a button for the action, as TimedRequest does.
     */
    public final UIElement addCommand(String action) {
        return addLocalizedButton(action);
    }

    /**
     * A pressed button or menu command is the result.
     */
    public final void onAction(String action) {
        deliverResult(action);
    }

    public final void setItem(Object item) {
    }

    /**
     * Message key of the title
     */
    public final String getTitle() {
        return name;
    }

}
