/*
 * Stores forwarded-call records, mirrors them into an observable list view and keeps
 * CallDispatcher's alternative numbers in step with them. An incoming call is saved, may be shown
 * for confirmation, is answered with a dial event or a free call, and the list is then reloaded.
 * replaceHistory swaps the whole store for a new set of records, and reload rebuilds both the view
 * and the alternative number map from the store.
 */
package unnamed;

public final class CallHistoryManager {

    private RecordStoreManager store;
    private ObservableList view;
    private SearchableList listScreen = null;

    /**
     * Loads nothing. init must run before reload or replaceHistory, since view and listScreen
     * start null.
     */
    public CallHistoryManager(RecordStoreManager store)
            throws WrappedException {
        this.store = store;

    }

    public void init(ObservableList view,
            SearchableList listScreen) {
        this.view = view;
        this.listScreen = listScreen;
        reload();
    }
    
    /**
     * Cases: an entry already enabled skips the dialog and reports code 2. Otherwise the user is
     * asked: OK starts a free call with code 1, Cancel reports code 3, and a timeout with no
     * answer enables the entry, saves it and reports code 2. Every path ends with a reload.
     */
    public void onIncomingCall(ForwardCallMessage call) {
        ForwardEntry entry = wrap(call);
        save(entry);

        boolean serverNotified = entry.isEnabled();
        
        boolean[] userConfirmed = { false };
        LocalizedText msg = LocalizedText.ofKeyWithArgs(
                "IncomingCall.Message", 
                new String[] { entry.getLabel(), entry.getForwardNumber() });
        // With no configured value the dialog waits 15000 before timing out.
        int timeout = ConfigManager.getInt("Alert.timeout", 15000);
        ImageCache.getImage(entry.getIconPath());

        if (!serverNotified) {
            Bootstrap.getScreenManager().onIncomingCall();
        }
        
        // When serverNotified is true, confirm is never called, so userConfirmed[0] stays false
        // and the code 2 branch runs.
        if (serverNotified || !confirm(
                "IncomingCall.Title", msg, 
                timeout, userConfirmed)) {
            if (!userConfirmed[0]) {
                entry.setEnabled(true);
                save(entry);
                CallDispatcher.dialEvent(entry.getForwardNumber(), (byte) 2);
            } else {
                CallDispatcher.dialEvent(entry.getForwardNumber(), (byte) 3); 
            }
        } else {            
            CallDispatcher.freeCall(entry.getForwardNumber(), true);
        } 
        reload();
    }

    /**
     * Wipes the stored history and then saves each record. The list screen is told before the list
     * is reloaded.
     */
    public void replaceHistory(ForwardCallMessage[] calls) {
        clear();
        for (int i = 0; i < calls.length; i++) {
            ForwardEntry entry = wrap(calls[i]);
            save(entry);
        }
        listScreen.setFirst(null);
        reload();
    }

    /**
     * Asks OK/Cancel and waits for the answer or the timeout; true for OK. answered[0] is set
     * when the user chose Cancel.
     */
    private static boolean confirm(String title, LocalizedText msg, int timeout, boolean[] answered) {
        TimedFetcher dialog = new TimedFetcher();
        dialog.setScreenId("YesNo");
        dialog.addCommand("OK");
        dialog.addCommand("Cancel");
        dialog.name = title;
        dialog.setMessage(msg);
        String answer = dialog.fetchWithTimeout(timeout);
        // An answer that is neither OK nor Cancel, such as a timeout, leaves both results false.
        answered[0] = answer == "Cancel";
        return answer == "OK";
    }

    private static ForwardEntry wrap(ForwardCallMessage r) {
        ForwardEntry entry = new ForwardEntry();
        entry.record = r;
        return entry;
    }

    // ------------------------------------------------------------

    public void reload() {
        try {
            // Notification is off during the rebuild so the view sees a single change.
            // Alternative numbers are rebuilt from the stored records.
            view.setAutoRefresh(false);
            CallDispatcher.clearAltNumbers();
            view.clear();
            // The blank entry tells the store which kind of record to return, and each result is
            // cast to ForwardEntry.
            StorableRecord[] records = store.getAllRecords(new ForwardEntry());
            for (int i = 0; records != null && i < records.length; i++) {
                ForwardEntry entry = (ForwardEntry) records[i];
                view.add(entry);
                CallDispatcher.rememberAltNumber(entry);
            }
            view.setAutoRefresh(true);
            view.refreshScreen();
        } catch (WrappedException e) {
            Log.logException("Unable to reload call history", e);
        }
    }
    
    private void clear() {
        try {
            store.clearStore(new ForwardEntry());
        } catch (WrappedException e) {
            Log.logException("Unable to clear call history", e);
        }
    }

    /**
     * Every saved entry is also offered to the alternative number map, so a new forward number can
     * be used before the next reload.
     */
    public void save(ForwardEntry entry) {
        try {
            store.addRecord(entry);
            CallDispatcher.rememberAltNumber(entry);
        } catch (WrappedException e) {
            Log.logException("Error saving call destination", e);
        }
    }
}
