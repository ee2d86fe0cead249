/*
 * Keeps prepaid call records in a record store and mirrors them in a SortedList view. setView
 * loads every stored call into the view. It must come before saveCall, deleteCall or clearHistory,
 * since those use the view directly. Store failures are logged, not thrown.
 */
package unnamed;

public final class PrepaidCallHistory {

    private RecordStoreManager store;
    private SortedList view;

    public PrepaidCallHistory(final RecordStoreManager store)
            throws ChainedException {
        this.store = store;
    }

    public final void setView(final SortedList view) {
        this.view = view;
        reloadHistory();
    }

    public final void saveCall(final ContactsSyncMessage message) {
        final PrepaidCall newRecord = new PrepaidCall(message);
        try {
            PrepaidCall callRecord;
            // loadRecord looks for a stored record matching the new one. If one exists, only its
            // data is replaced and its row is refreshed in place; otherwise the new record is
            // stored and appended to the view.
            if ((callRecord = (PrepaidCall)store.loadRecord(newRecord)) != null) {
                callRecord.data = newRecord.data;
                store.saveRecord(callRecord);
                view.updateAt(view.indexOf(callRecord));
            } else {
                store.saveRecord(newRecord);
                view.add(newRecord);
            }
        } catch (final ChainedException ex) {
            Logger.error("Error saving prepaid call history", ex);
        }
    }

    /**
     * When enabled, this turns notifications on, saves the settings and hands the entries to App.
     * Otherwise it sends a prepaid-callin request built from the message's second field.
     */
    public static void handleCallinResult(final InitCallMessage initMsg) {
        if (initMsg.enabled) {
            App.getSettings().notifications = true;
            App.saveSettings();
            App.handleCallin(initMsg.entries);
        } else {
            App.sendRequest(new ServerRequest(
                    "prepaid-callin", initMsg.second, true));
        }
    }

    private void reloadHistory() {
        try {
            // Updating is switched off while the list is emptied and refilled, then switched back
            // on with one refresh. If loadAllRecords returns null, the view stays empty.
            view.setUpdating(false);
            view.removeAll();
            final SerialObject[] records = store.loadAllRecords(
                    new PrepaidCall());
            for (int i = 0; records != null && i < records.length; i++) {
                final PrepaidCall call = (PrepaidCall)records[i];
                view.add(call);
            }
            view.setUpdating(true);
            view.refresh();
        } catch (final ChainedException ex) {
            Logger.error("Unable to reload prepaid call history", ex);
        }
    }

    public final void clearHistory() {
        try {
            store.resetStore(new PrepaidCall());
            // Update views
            reloadHistory();
        } catch (final ChainedException ex) {
            Logger.error("Unable to clear prepaid call history", ex);
        }
    }

    public final void deleteCall(final PrepaidCall callRecord) {
        try {
            // Delete the call from the store
            store.removeRecord(callRecord);
            // Also delete the call from the UI list
            view.remove(callRecord);
        } catch (final ChainedException ex) {
            Logger.error("Unable to clear prepaid call history", ex);
        }
    }
}
