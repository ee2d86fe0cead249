/*
 * Keeps a stored call history in step with a list view and reacts to incoming calls. attachView
 * must be called first, since reloadHistory writes to the view and onCallsReceived notifies the
 * listener it supplies. Every saved or reloaded record also feeds the forward-number map in
 * CallHistoryHelper. The controller is also the listener for its own incoming-call dialog.
 */
package unnamed;

public final class CallLogController implements DialogListener {

    private RecordStoreManager history;
    private ObservableList view;
    private SearchableList listScreen = null;

    public CallLogController(RecordStoreManager history) throws WrappedException {
        this.history = history;
    }

    public final void attachView(ObservableList view, SearchableList listScreen) {
        this.view = view;
        this.listScreen = listScreen;
        reloadHistory();
    }

    public final void onIncomingCall(ForwardCallMessage call) {
        ForwardEntry newDest = toCallRecord(call);
        saveCall(newDest);
        // Checked after saving; a record that is already handled skips the alert and only
        // refreshes the list.
        boolean declined = newDest.isEnabled();
        if (!declined) {
            Bootstrap.getScreenManager().onIncomingCall();
            LocalizedText message = LocalizedText.ofKeyWithArgs("IncomingCall.Message", new String[]{newDest.getLabel(), newDest.getForwardNumber()});
            int alertDelay = ConfigManager.getInt("Alert.timeout", 15000);
            ImageCache.getImage(newDest.getIconPath());
            // The destination travels as extraInfo, so onDialogResult gets it back as item.
            ScreenManager.showConfirm("IncomingCall.Title", message, alertDelay, this, null, newDest);
        } else {
            reloadHistory();
        }
    }

    /**
     * OK starts a free call using credits, and Cancel records direction 3. Any other command marks
     * the record handled, saves it and records direction 2. The list is reloaded after each
     * command.
     */
    public final void onDialogResult(String command, Object item) {
        ForwardEntry destination = (ForwardEntry) item;
        if (command == "OK") {
            CallHistoryHelper.callFree(destination.getForwardNumber(), true);
        } else if (command == "Cancel") {
            CallHistoryHelper.recordCall(destination.getForwardNumber(), (byte) 3);
        } else {
            destination.setEnabled(true);
            saveCall(destination);
            CallHistoryHelper.recordCall(destination.getForwardNumber(), (byte) 2);
        }
        reloadHistory();
    }

    /**
     * Replaces the whole stored history with the given calls, then clears listScreen's header before
     * reloading; an empty array leaves the store empty.
     */
    public final void onCallsReceived(ForwardCallMessage[] calls) {
        clearStoredHistory();
        for (int i = 0; i < calls.length; i++) {
            saveCall(toCallRecord(calls[i]));
        }
        this.listScreen.setFirst(null);
        reloadHistory();
    }

    private static ForwardEntry toCallRecord(ForwardCallMessage call) {
        ForwardEntry newDest = new ForwardEntry();
        newDest.record = call;
        return newDest;
    }

    /**
     * Updates are switched off while the view and the forward map are rebuilt from every stored
     * record, then switched back on and refreshed once. A ForwardEntry instance serves as the
     * query template for getAllRecords, and a null result adds nothing.
     * A store failure switches updates back on too, with the view left empty.
     */
    public final void reloadHistory() {
        try {
            this.view.setAutoRefresh(false);
            CallHistoryHelper.clearForwards();
            view.clear();
            StorableRecord[] callHistory = this.history.getAllRecords(new ForwardEntry());
            for (int i = 0; callHistory != null && i < callHistory.length; i++) {
                ForwardEntry callRecord = (ForwardEntry) callHistory[i];
                view.add(callRecord);
                CallHistoryHelper.rememberForward(callRecord);
            }
            this.view.setAutoRefresh(true);
            this.view.refreshScreen();
        } catch (WrappedException e) {
            Log.logException("Unable to reload call history", e);
            this.view.setAutoRefresh(true);
            this.view.refreshScreen();
        }
    }

    private void clearStoredHistory() {
        try {
            this.history.clearStore(new ForwardEntry());
        } catch (WrappedException e) {
            Log.logException("Unable to clear call history", e);
        }
    }

    /**
     * Store failures are only logged, so callers cannot tell that a record was not saved.
     */
    public final void saveCall(ForwardEntry dest) {
        try {
            history.addRecord(dest);
            CallHistoryHelper.rememberForward(dest);
        } catch (WrappedException e) {
            Log.logException("Error saving call destination", e);
        }
    }
}
