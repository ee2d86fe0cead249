package unnamed;

public final class CallHistoryManager {

    private RecordStoreManager store;
    private ObservableList listener;
    private SearchableList handler = null;

    /**
     * Loads nothing. init must run before reload or replaceHistory, since listener and handler
     * start null.
     */
    public CallHistoryManager(RecordStoreManager store)
            throws WrappedException {
        this.store = store;

    }

    public void init(ObservableList listener,
            SearchableList handler) {
        this.listener = listener;
        this.handler = handler;
        reload();
    }
    
    public void onIncomingCall(ForwardCallMessage rr) {
        ForwardEntry ci = wrap(rr);
        // Saved before any prompt, so the call is stored whatever the user answers.
        save(ci);

        // An active item needs no prompt, so the messaging screen is not brought forward.
        boolean serverNotified = ci.isEnabled();
        
        boolean[] userConfirmed = { false };
        LocalizedText msg = LocalizedText.ofKeyWithArgs(
                "IncomingCall.Message", 
                new String[] { ci.getLabel(), ci.getForwardNumber() });
        int timeout = ConfigManager.getInt("Alert.timeout", 15000);
        ImageCache.getImage(ci.getIconPath());

        if (!serverNotified) {
            Bootstrap.getScreenManager().onIncomingCall();
        }
        
        // With serverNotified, userConfirmed stays false and the code 2 branch runs. Otherwise,
        // when confirm returns false, userConfirmed[0] picks code 3 or code 2; in the code 2 case
        // the item is marked active and saved again. When confirm returns true, an explicit free
        // call is placed.
        if (serverNotified || !confirm(
                "IncomingCall.Title", msg, 
                timeout, userConfirmed)) {
            if (!userConfirmed[0]) {
                ci.setEnabled(true);
                save(ci);
                CallDispatcher.dialEvent(ci.getForwardNumber(), (byte) 2);
            } else {
                CallDispatcher.dialEvent(ci.getForwardNumber(), (byte) 3); 
            }
        } else {            
            CallDispatcher.freeCall(ci.getForwardNumber(), true);
        } 
        reload();
    }

    /**
     * Wipes the stored history and then saves each record. The handler is told before the list is
     * reloaded.
     */
    public void replaceHistory(ForwardCallMessage[] notifyRecords) {
        clear();
        for (int i = 0; i < notifyRecords.length; i++) {
            ForwardEntry ci = wrap(notifyRecords[i]);
            save(ci);
        }
        handler.setFirst((UIElement) null);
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
        answered[0] = answer == "Cancel";
        return answer == "OK";
    }

    private static ForwardEntry wrap(ForwardCallMessage r) {
        ForwardEntry ci = new ForwardEntry();
        ci.record = r;
        return ci;
    }

    // ------------------------------------------------------------

    public void reload() {
        try {
            // Notification is off during the rebuild so the listener sees a single change.
            // Alternative numbers are rebuilt from the stored records.
            listener.setAutoRefresh(false);
            CallDispatcher.clearAltNumbers();
            listener.clear();
            StorableRecord[] records = store.getAllRecords(new ForwardEntry());
            for (int i = 0; records != null && i < records.length; i++) {
                ForwardEntry ci = (ForwardEntry) records[i];
                listener.add(ci);
                CallDispatcher.rememberAltNumber(ci);
            }
            listener.setAutoRefresh(true);
            listener.refreshScreen();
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

    public void save(ForwardEntry ci) {
        try {
            store.addRecord(ci);
            CallDispatcher.rememberAltNumber(ci);
        } catch (WrappedException e) {
            Log.logException("Error saving call destination", e);
        }
    }
}
