/*
 * Keeps a stored call history in step with a list view and reacts to incoming calls. attachView
 * must be called first, since reloadHistory writes to the view and onCallsReceived notifies the
 * listener it supplies. Every saved or reloaded record also feeds the forward-number map in
 * CallHistoryHelper. The controller is also the listener for its own incoming-call dialog.
 */
package unnamed;

public final class CallLogController implements DialogListener {

    private CallStore history;
    private CallLogView view;
    private UpdateListener pending = null;

    public CallLogController(CallStore history) throws StoreException {
        this.history = history;
    }

    public final void attachView(CallLogView view, UpdateListener pending) {
        this.view = view;
        this.pending = pending;
        reloadHistory();
    }

    public final void onIncomingCall(IncomingCall call) {
        CallDestination newDest = toCallRecord(call);
        saveCall(newDest);
        // Checked after saving; a record that is already handled skips the alert and only
        // refreshes the list.
        boolean declined = newDest.isHandled();
        if (!declined) {
            App.getScreenManager().handleIncomingCall();
            LocalizedText message = LocalizedText.withParams("IncomingCall.Message", new String[]{newDest.getName(), newDest.getNumber()});
            int alertDelay = Config.getInt("Alert.timeout", 15000);
            Media.load(newDest.getMedia());
            // The destination travels as extraInfo, so onCommand gets it back as item.
            ScreenManager.showYesNo("IncomingCall.Title", message, alertDelay, this, null, newDest);
        } else {
            reloadHistory();
        }
    }

    /**
     * OK starts a free call using credits, and Cancel records direction 3. Any other command marks
     * the record handled, saves it and records direction 2. The list is reloaded after each
     * command.
     */
    public final void onCommand(String command, Object item) {
        CallDestination destination = (CallDestination) item;
        if (command == "OK") {
            CallHistoryHelper.callFree(destination.getNumber(), true);
        } else if (command == "Cancel") {
            CallHistoryHelper.recordCall(destination.getNumber(), (byte) 3);
        } else {
            destination.setHandled(true);
            saveCall(destination);
            CallHistoryHelper.recordCall(destination.getNumber(), (byte) 2);
        }
        reloadHistory();
    }

    /**
     * Replaces the whole stored history with the given calls, then notifies pending with two nulls
     * before reloading; an empty array leaves the store empty.
     */
    public final void onCallsReceived(IncomingCall[] calls) {
        clearStoredHistory();
        for (int i = 0; i < calls.length; i++) {
            saveCall(toCallRecord(calls[i]));
        }
        this.pending.onUpdate((AppScreen) null, (AppScreen) null);
        reloadHistory();
    }

    private static CallDestination toCallRecord(IncomingCall call) {
        CallDestination newDest = new CallDestination();
        newDest.call = call;
        return newDest;
    }

    /**
     * Updates are switched off while the view and the forward map are rebuilt from every stored
     * record, then switched back on and refreshed once. A CallDestination instance serves as the
     * query template for findAll, and a null result adds nothing.
     */
    public final void reloadHistory() {
        try {
            this.view.setUpdating(false);
            CallHistoryHelper.clearForwards();
            view.clear();
            Record[] callHistory = this.history.findAll(new CallDestination());
            for (int i = 0; callHistory != null && i < callHistory.length; i++) {
                CallDestination callRecord = (CallDestination) callHistory[i];
                view.add(callRecord);
                CallHistoryHelper.rememberForward(callRecord);
            }
            this.view.setUpdating(true);
            this.view.refresh();
        } catch (StoreException e) {
            Log.error("Unable to reload call history", e);
        }
    }

    private void clearStoredHistory() {
        try {
            this.history.deleteAll(new CallDestination());
        } catch (StoreException e) {
            Log.error("Unable to clear call history", e);
        }
    }

    /**
     * Store failures are only logged, so callers cannot tell that a record was not saved.
     */
    public final void saveCall(CallDestination dest) {
        try {
            history.save(dest);
            CallHistoryHelper.rememberForward(dest);
        } catch (StoreException e) {
            Log.error("Error saving call destination", e);
        }
    }
}
