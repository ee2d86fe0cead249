package unnamed;

/**
 * Call history: the calls made through credits, as the server reported them (CALL_STATUS), newest
 * first. The list is kept by PrepaidCallHistoryManager; rows are CallDetailsScreen views.
 */
public final class CallHistoryScreen
    extends SearchableList
    implements ScreenCallback, ListHandler, ItemProvider, DialogListener, ItemOrder {

    private ObservableList calls;

    private ListItem deleteCommand;
    private ListItem clearCommand;
    private PrepaidCallHistoryManager history;

    public CallHistoryScreen() {
        super();

        setScreenId("CallHistoryScreen");

        deleteCommand = getCommand("Delete");
        clearCommand = getCommand("DeleteAll");

        calls = new ObservableList(this);

        setModel(this);

        history = Bootstrap.getPrepaidCallHistory();
        listener = this;
        title = "CallHistory.NoItems";

        // Binds only after the model, listener and title are set.
        history.setView(calls);
    }

    public final ItemCollection getModel() {
        return calls;
    }

    /**
     * Delete and DeleteAll ask first; the confirm answers with "DeleteOK" or "DeleteAllOK".
     */
    public final void onAction(String commandName) {

        if (commandName == "Delete") {

            ScreenManager.showConfirm("Confirm", LocalizedText.ofKey("Confirm.DeleteCall"),
                -2, this, "Delete", null);

        } else if (commandName == "DeleteOK") {

            history.deleteCall((CallStatusItem) getSelectedItem());

        } else if (commandName == "DeleteAll") {

            ScreenManager.showConfirm("Confirm", LocalizedText.ofKey("Confirm.ClearCallHistory"),
                -2, this, "DeleteAll", null);

        } else if (commandName == "DeleteAllOK") {

            history.clearHistory();

        } else if (commandName == "Back") {

            Bootstrap.getScreenManager().goBack();
        }
    }

    public final void onDialogResult(String key, Object value) {
        onAction(key);
    }

    /**
     * Newer calls first; calls of the same time by record id, so no two compare equal.
     */
    public final int compare(Object obj1, Object obj2) {
        CallStatusItem c1 = (CallStatusItem) obj1;
        CallStatusItem c2 = (CallStatusItem) obj2;
        if (c1.data.timestamp != c2.data.timestamp) {
            return c1.data.timestamp > c2.data.timestamp ? -1 : 1;
        }
        return c1.getRecordId().compareTo(c2.getRecordId());
    }

    public final UIElement createItemView(Object obj) {

        CallDetailsScreen row = new CallDetailsScreen();

        row.showCall((CallStatusItem) obj);

        return row;
    }

    /**
     * Delete and DeleteAll are selected only while the list has entries.
     */
    private void refreshCommands() {

        final boolean isEnabled = !calls.isEmpty();

        deleteCommand.setEnabled(isEnabled);
        clearCommand.setEnabled(isEnabled);
    }

    public final void onListEmpty() {
        refreshCommands();
    }

    public final void onListNotEmpty() {
        refreshCommands();
    }

    public final String getTitle() {
        return "CallHistory.Title";
    }

    public final void setItem(Object obj) {
    }
}
