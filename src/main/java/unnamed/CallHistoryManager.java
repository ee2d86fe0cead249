package unnamed;

import javax.microedition.lcdui.AlertType;

public final class CallHistoryManager {

    private RecordStoreManager store;
    private SortedList listener;
    private Screen handler = null;

    /**
     * Loads nothing. init must run before reload or replaceHistory, since listener and handler
     * start null.
     */
    public CallHistoryManager(RecordStoreManager store)
            throws WrappedException {
        this.store = store;

    }

    public void init(SortedList listener,
            Screen handler) {
        this.listener = listener;
        this.handler = handler;
        reload();
    }
    
    public void onIncomingCall(NotifyRecord rr) {
        CallItem ci = wrap(rr);
        // Saved before any prompt, so the call is stored whatever the user answers.
        save(ci);

        // An active item needs no prompt, so the messaging screen is not brought forward.
        boolean serverNotified = ci.isActive();
        
        boolean[] userConfirmed = { false };
        String msg = Strings.format(
                "IncomingCall.Message", 
                new String[] { ci.getNumber(), ci.getName() });
        int timeout = Config.getInt("Alert.timeout", 15000);
        Images.load(ci.getIconPath());

        if (!serverNotified) {
            App.getMessaging().bringToFront();
        }
        
        // With serverNotified, userConfirmed stays false and the code 2 branch runs. Otherwise,
        // when confirm returns false, userConfirmed[0] picks code 3 or code 2; in the code 2 case
        // the item is marked active and saved again. When confirm returns true, an explicit free
        // call is placed.
        if (serverNotified || !App.getMessaging().confirm(
                Strings.get("IncomingCall.Title"), msg, 
                AlertType.CONFIRMATION, timeout, userConfirmed)) {
            if (!userConfirmed[0]) {
                ci.setActive(true);
                save(ci);
                CallDispatcher.dialEvent(ci.getName(), (byte) 2);
            } else {
                CallDispatcher.dialEvent(ci.getName(), (byte) 3); 
            }
        } else {            
            CallDispatcher.freeCall(ci.getName(), true);
        } 
        reload();
    }

    /**
     * Wipes the stored history and then saves each record. The handler is told before the list is
     * reloaded.
     */
    public void replaceHistory(NotifyRecord[] notifyRecords) {
        clear();
        for (int i = 0; i < notifyRecords.length; i++) {
            CallItem ci = wrap(notifyRecords[i]);
            save(ci);
        }
        handler.itemsChanged(null, null);
        reload();
    }

    private static CallItem wrap(NotifyRecord r) {
        CallItem ci = new CallItem();
        ci.info = r;
        return ci;
    }

    // ------------------------------------------------------------

    public void reload() {
        try {
            // Notification is off during the rebuild so the listener sees a single change.
            // Alternative numbers are rebuilt from the stored records.
            listener.setNotify(false);
            CallDispatcher.clearAltNumbers();
            listener.clear();
            SerialObject[] records = store.loadAllRecords(new CallItem());
            for (int i = 0; records != null && i < records.length; i++) {
                CallItem ci = (CallItem) records[i];
                listener.insert(ci);
                CallDispatcher.rememberAltNumber(ci);
            }
            listener.setNotify(true);
            listener.notifyChanged();
        } catch (WrappedException e) {
            Logger.error("Unable to reload call history", e);
        }
    }
    
    private void clear() {
        try {
            store.resetStore(new CallItem());
        } catch (WrappedException e) {
            Logger.error("Unable to clear call history", e);
        }
    }

    public void save(CallItem ci) {
        try {
            store.saveRecord(ci);
            CallDispatcher.rememberAltNumber(ci);
        } catch (WrappedException e) {
            Logger.error("Error saving call destination", e);
        }
    }
}
