/*
 * Keeps prepaid call status records in a RecordStoreManager and mirrors them into an
 * ObservableList. setView must be called before saveCall, deleteCall or clearHistory, since each
 * of them uses the view; setView also loads every stored record into it. Store failures are logged
 * and not rethrown.
 */
package unnamed;

public final class PrepaidCallHistoryManager {
    private RecordStoreManager store;
    private ObservableList view;

    public PrepaidCallHistoryManager(RecordStoreManager recordStoreManager) throws WrappedException {
        store = recordStoreManager;
    }

    public final void setView(ObservableList view) {
        this.view = view;
        reloadView();
    }

    public final void saveCall(CallStatusMessage callStatus) {
        CallStatusItem entry = new CallStatusItem(callStatus);
        try {
            // When getRecord finds a stored match for the new entry, only its data is replaced and
            // the same object is written back, so the view keeps that object and just repaints.
            // Otherwise the new entry is stored and appended to the view.
            CallStatusItem existing = (CallStatusItem) store.getRecord(entry);
            if (existing != null) {
                existing.data = entry.data;
                store.addRecord(existing);
                view.refreshScreen();
            } else {
                store.addRecord(entry);
                view.add(entry);
            }
        } catch (WrappedException e) {
            Log.logException("Error saving prepaid call history", e);
        }
    }

    /**
     * With showAlert, prepaid is enabled, persisted and a callback sent. Otherwise a CallRequestTask
     * runs instead.
     */
    public static void handlePrepaidResult(CallbackMessage callbackMessage) {
        // Enabling callback is saved before the callback is sent, so the flag is persisted.
        if (callbackMessage.showAlert) {
            Bootstrap.getPreferences().callbackEnabled = true;
            Bootstrap.saveSettings();
            Bootstrap.sendCallback(callbackMessage.addresses);
        } else {
            Bootstrap.runTask(new CallRequestTask("prepaid-callin", callbackMessage.extra, true));
        }
    }

    private void reloadView() {
        try {
            // Auto refresh is off while clearing and adding, so the screen is redrawn once at the
            // end rather than once per record. Both the normal and the error paths turn it back
            // on.
            view.setAutoRefresh(false);
            view.clear();
            StorableRecord[] records = store.getAllRecords(new CallStatusItem());
            // A null array from getAllRecords is treated as an empty history.
            for (int i = 0; records != null && i < records.length; i++) {
                CallStatusItem record = (CallStatusItem) records[i];
                view.add(record);
            }
            view.setAutoRefresh(true);
            view.refreshScreen();
        } catch (WrappedException e) {
            Log.logException("Unable to reload prepaid call history", e);
            view.setAutoRefresh(true);
            view.refreshScreen();
        }
    }

    public final void clearHistory() {
        try {
            store.clearStore(new CallStatusItem());
            reloadView();
        } catch (WrappedException e) {
            Log.logException("Unable to clear prepaid call history", e);
        }
    }

    public final void deleteCall(CallStatusItem callStatusItem) {
        try {
            store.removeRecord(callStatusItem);
            // The item is removed from the view only after the store removal succeeds; on failure
            // the view keeps it.
            view.remove(callStatusItem);
        } catch (WrappedException e) {
            Log.logException("Unable to clear prepaid call history", e);
        }
    }
}
