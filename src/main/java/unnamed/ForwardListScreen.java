/*
 * Searchable list of call-forward entries, each shown as a CallLogRow. The history controller
 * fills it and keeps it sorted by ItemComparator. onAction dispatches every command. Deleting
 * takes two steps: "Delete" opens a confirm, and its answer comes back through onDialogResult into
 * onAction. Only "DeleteOK" sends the delete request. Call, Delete and help are enabled only while
 * the list has entries.
 */
package unnamed;

import java.util.Hashtable;

public final class ForwardListScreen
    extends SearchableList
    implements ScreenCallback, ListHandler, ItemProvider, DialogListener {

    private ObservableList entries;

    private ListItem callCommand;
    private ListItem deleteCommand;
    private ListItem helpCommand;
    private CallHistoryController controller;

    public ForwardListScreen() {
        super();

        setScreenId("FwdCallListScreen");

        callCommand = getCommand("Call");
        deleteCommand = getCommand("Delete");
        helpCommand = getCommand("CallFwdHelp");

        // Any argument to this constructor, null included, selects forward-entry ordering, so
        // enabled entries sort first.
        entries = new ObservableList(new ItemComparator(null));

        setModel(this);

        controller = Bootstrap.getCallHistory();
        listener = this;
        title = "CallListScreen.NoItems";

        // Binding links the list to the controller's history, with this screen as the handler.
        controller.bind(entries, this);
    }

    public final ItemCollection getModel() {
        return entries;
    }

    public final void onAction(String commandName) {

        final ScreenManager manager = Bootstrap.getScreenManager();

        // Commands are matched with ==, so the names passed in must be the same interned strings
        // as these literals.
        if (commandName == "Call") {

            ForwardEntry fwEntry = (ForwardEntry) getSelectedItem();

            // Placing a call clears the entry's enabled flag, saves the entry and reloads the
            // list. Whatever the flag, the call to the forward number goes ahead.
            if (fwEntry.isEnabled()) {

                fwEntry.setEnabled(false);
                controller.saveCall(fwEntry);
                controller.reloadHistory();
            }

            CallManager.freeCall(fwEntry.getForwardNumber(), false);

        } else if (commandName == "Refresh") {

            ServerRequest req = new ServerRequest();

            req.add(1);
            Bootstrap.sendRequest(req);
            // The header message appears at once; the list itself only changes when the controller
            // reloads.
            showMessage("CallListScreeen.Refreshing", null);

        } else if (commandName == "GetMoreNumbers") {

            manager.navigate("18");

        } else if (commandName == "Delete") {

            // The confirm answers through this screen's onDialogResult under the key "Delete".
            ScreenManager.showConfirm("Confirm", LocalizedText.ofKey("Confirm.DeleteFwdNumber"),
                -2, this, "Delete", null);

        } else if (commandName == "DeleteOK") {

            final ForwardEntry itemToDelete = (ForwardEntry) getSelectedItem();

            showMessage("CallListScreen.Deleting", new Object[] { itemToDelete.getLabel() });

            // The server receives the label as "name", the real number and the forward number as
            // "phone".
            Hashtable values = new Hashtable();

            values.put("name", itemToDelete.getLabel());
            values.put("realNumber", itemToDelete.getRealNumber());
            values.put("phone", itemToDelete.getForwardNumber());

            ServerRequest req = new ServerRequest();

            req.add(5, values);
            Bootstrap.sendRequest(req);

        } else if (commandName == "CallFwdHelp") {

            final ForwardEntry fwEntry = (ForwardEntry) getSelectedItem();

            manager.navigate("4");

            // Format arguments in order: real number, forward number, type byte, label.
            Bootstrap.sendSms(TextFormatter.format(ConfigManager.getString("SysMsg.CallFwdHelp"),
                new Object[] { fwEntry.getRealNumber(), fwEntry.getForwardNumber(),
                    new Byte(fwEntry.getType()), fwEntry.getLabel() }));

        } else if (commandName == "Back") {

            manager.goBack();
        }
    }

    private void showMessage(String messageKey, Object[] objs) {
        UIElement header = TextLabel.createFormatted(messageKey,
            objs).setStyleName("list_header");

        header.enabled = false;
        setFirst(header);
    }

    public final UIElement createItemView(Object obj) {

        CallLogRow row = new CallLogRow();
        ForwardEntry data = (ForwardEntry) obj;

        row.bindCallLog(data);

        return row;
    }

    private void refreshCommands() {

        // One flag drives all three commands, so they are enabled together and disabled together.
        final boolean isEnabled = !entries.isEmpty();

        callCommand.setEnabled(isEnabled);
        deleteCommand.setEnabled(isEnabled);
        helpCommand.setEnabled(isEnabled);
    }

    public final void onListEmpty() {
        refreshCommands();
    }

    public final void onListNotEmpty() {
        refreshCommands();
    }

    /**
     * The delete confirm answers here with "DeleteOK" or "DeleteCancel".
     */
    public final void onDialogResult(String key, Object value) {
        onAction(key);
    }

    public final String getTitle() {
        return "CallListScreen.Title";
    }

    public final void setItem(Object obj) {

        // A null item shows nothing; otherwise a "creating" header names the profile.
        ProfileItem profile = (ProfileItem) obj;

        if (profile != null) {
            showMessage("CallListScreen.Creating", new Object[] { profile.getLabel() });
        }
    }
}
