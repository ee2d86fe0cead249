/*
 * Keeps the stored call history of ForwardEntry records, each wrapping a ForwardCallMessage, in
 * step with an ObservableList and with CallManager's forward-number cache. Incoming calls are
 * saved. A call whose entry is not enabled raises a confirm dialog, and this class handles its
 * answer as the DialogListener. A full list from the server replaces the store. Changes reach the
 * screen through reloadHistory, which rebuilds both the list and the cache from the store.
 */
package unnamed;

/**
 * bind must be called before onCallsReceived, because that method uses listScreen.
 */
public final class CallHistoryController implements DialogListener {
    private RecordStoreManager store;
    private ObservableList view;
    private SearchableList listScreen= null;

    public CallHistoryController(RecordStoreManager recordStoreManager) throws WrappedException {
        this.store = recordStoreManager;
    }

    /**
     * bind also runs the first load; reloadHistory uses view, so it must not run before bind.
     */
    public final void bind(ObservableList observableList, SearchableList listScreen) {
        this.view = observableList;
        this.listScreen = listScreen;
        reloadHistory();
    }

    public final void onIncomingCall(ForwardCallMessage call) {
        ForwardEntry forwardEntry = wrapDestination(call);
        saveCall(forwardEntry);
        boolean isEnabled = forwardEntry.isEnabled();
        // A disabled entry shows a confirm with its label and forward number, a timeout from
        // Alert.timeout (default 15000) and the entry as data. The list is reloaded only after the
        // answer, in onDialogResult.
        if (!isEnabled) {
            Bootstrap.getScreenManager().onIncomingCall();
            ScreenManager.showConfirm("IncomingCall.Title", LocalizedText.ofKeyWithArgs("IncomingCall.Message", new String[]{forwardEntry.getLabel(), forwardEntry.getForwardNumber()}), ConfigManager.getInt("Alert.timeout", 15000), this, null, forwardEntry);
            return;
        }
        reloadHistory();
    }

    /**
     * item is the ForwardEntry passed as data to showConfirm. OK makes a free call. Cancel sends
     * status 3. Any other command marks the entry enabled, saves it again and sends status 2.
     */
    public final void onDialogResult(String command, Object item) {
        ForwardEntry forwardEntry = (ForwardEntry) item;
        String forwardNumber;
        byte statusCode;
        if (command == "OK") {
            CallManager.freeCall(forwardEntry.getForwardNumber(), true);
        } else {
            if (command == "Cancel") {
                forwardNumber = forwardEntry.getForwardNumber();
                statusCode = 3;
            } else {
                forwardEntry.setEnabled(true);
                saveCall(forwardEntry);
                forwardNumber = forwardEntry.getForwardNumber();
                statusCode = 2;
            }
            // Cancel sends status 3 and other commands send status 2, while OK sends status 1
            // through freeCall with accepted set to true.
            CallManager.sendCallEvent(forwardNumber, statusCode);
        }
        reloadHistory();
    }

    /**
     * Replaces the stored history with the received records, then removes the list's header
     * (refreshing, deleting...) before reloading.
     */
    public final void onCallsReceived(ForwardCallMessage[] calls) {
        // The store is cleared before the new records are written, so an empty array leaves no
        // history.
        clearHistory();
        for (int i = 0; i < calls.length; i++) {
            saveCall(wrapDestination(calls[i]));
        }
        this.listScreen.setFirst(null);
        reloadHistory();
    }

    private static ForwardEntry wrapDestination(ForwardCallMessage call) {
        ForwardEntry forwardEntry = new ForwardEntry();
        forwardEntry.record = call;
        return forwardEntry;
    }

    /**
     * Auto refresh is off while the list is rebuilt, and the screen is refreshed once at the end.
     * The forward-number cache is cleared and refilled from the same records, so it matches the
     * store.
     */
    public final void reloadHistory() {
        try {
            this.view.setAutoRefresh(false);
            CallManager.clearFwdNumbers();
            this.view.clear();
            StorableRecord[] allRecords = this.store.getAllRecords(new ForwardEntry());
            for (int i = 0; allRecords != null && i < allRecords.length; i++) {
                ForwardEntry forwardEntry = (ForwardEntry) allRecords[i];
                this.view.add(forwardEntry);
                CallManager.cacheFwdNumber(forwardEntry);
            }
            this.view.setAutoRefresh(true);
            this.view.refreshScreen();
        } catch (WrappedException e) {
            Log.logException("Unable to reload call history", e);
        }
    }

    private void clearHistory() {
        try {
            this.store.clearStore(new ForwardEntry());
        } catch (WrappedException e) {
            Log.logException("Unable to clear call history", e);
        }
    }

    /**
     * The forward number is cached only after the store write succeeds; a failed write is logged
     * and skipped.
     */
    public final void saveCall(ForwardEntry forwardEntry) {
        try {
            this.store.addRecord(forwardEntry);
            CallManager.cacheFwdNumber(forwardEntry);
        } catch (WrappedException e) {
            Log.logException("Error saving call destination", e);
        }
    }
}
