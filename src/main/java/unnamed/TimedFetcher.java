package unnamed;

/**
 * Screen that is shown until a result is delivered
 * or the wait times out.
 *
 */

public final class TimedFetcher extends DialogScreen implements Pickable
{

    // ---- Fields ----

    /** Waits for the result */
    public ScreenNavigator worker;


    /** Display result */
    public String result;


    /** Screen name */
    public String name;

    // ---- Implementation ----

    /**
     * Store the result and wake up the waiting fetch
     */
     public final void startFetch(String result)
    {
        this.result = result;
        // Wakes the wait in fetchWithTimeout, which then returns this result.
        worker.notifyDone();
    }

    /** Show this screen and wait for the result; -2 waits without limit */
    public final String fetchWithTimeout(int millis) {

        Messaging messaging;

        // The current screen is saved before this one is shown, so it can be restored afterwards.
        Component previousTop = (messaging = App.getMessaging()).getCurrent();

        // Reset so that a timeout returns null unless startFetch ran during this wait.
        result = null;
        worker = new ScreenNavigator();

        messaging.show(this);
        App.setActive(false);

        try {
            // -2 is passed to the worker as 0.
            worker.waitFor(millis == -2 ? 0 : millis);

        } finally {
            // Runs even if the wait throws, so the app is always reactivated and the earlier
            // screen shown again.
            App.setActive(true);
            messaging.show(previousTop);
        }

        return result;
    }

    /**
     * Return screen unique key
     */
    public final String getKey() {
        return name;
    }

}
