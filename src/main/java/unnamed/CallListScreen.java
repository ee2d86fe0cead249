/*
 * Shows the list of call-forwarding entries and turns menu actions into server requests, calls,
 * help SMS messages and navigation. The constructor binds an observable list to the call history
 * controller, and the screen serves as its own model, listener and dialog listener. Actions arrive
 * as string ids through onAction, and the delete confirmation loops back into it through
 * onDialogResult. Progress text appears as a header set as the list's first element.
 */
package unnamed;

import java.util.Hashtable;

public final class CallListScreen extends SearchableList implements ScreenCallback, ListHandler, ItemProvider, DialogListener {
   // private members
   private ObservableList list;
   private ListItem callCommand;
   private ListItem deleteCommand;
   private ListItem callFwdHelpCommand;
   private CallHistoryController controller;

   // construction
   public CallListScreen() {
      setScreenId("FwdCallListScreen");

      callCommand = getCommand("Call");
      deleteCommand = getCommand("Delete");
      callFwdHelpCommand = getCommand("CallFwdHelp");

      list = new ObservableList(new ItemComparator(null));
      setModel(this);

      controller = Bootstrap.getCallHistory();
      listener = this;
      title = "CallListScreen.NoItems";

      controller.bind(list, this);
   }

   // operations
   public final ItemCollection getModel() {
      return list;
   }

   public final void onAction(String id) {
      // Ids are compared with ==, so they must be the same interned string instances; ActionGroup
      // interns its ids.
      if (id == "Call") {
         ForwardEntry item = (ForwardEntry) getSelectedItem();

         // An enabled entry is disabled and saved, and the history is reloaded, before the call.
         // The call is placed whether or not the entry was enabled.
         if (item.isEnabled()) {
            item.setEnabled(false);
            controller.saveCall(item);
            controller.reloadHistory();
         }

         CallDispatcher.freeCall(item.getForwardNumber(), false);
         return;
      }

      if (id == "Refresh") {
         ServerRequest request = new ServerRequest();
         // Sends a request with code 1 and shows a refreshing header; nothing here waits for the
         // reply.
         request.add(1);
         Bootstrap.sendRequest(request);
         showHeader(Messages.getMessage("CallListScreeen.Refreshing"));
         return;
      }

      if (id == "GetMoreNumbers") {
         Bootstrap.getScreenManager().navigate("18");
         return;
      }

      // Delete asks first; the answer comes back through onDialogResult as DeleteOK.
      if (id == "Delete") {
         ScreenManager.showConfirm("Confirm", LocalizedText.ofKey("Confirm.DeleteFwdNumber"), -2, this, "Delete", null);
         return;
      }

      if (id == "DeleteOK") {
         ForwardEntry item = (ForwardEntry) getSelectedItem();
         showHeader(TextFormatter.format(Messages.getMessage("CallListScreen.Deleting"), new Object[] { item.getLabel() }));

         // The entry to delete is identified by its label, real number and forward number, sent
         // under request code 5.
         Hashtable attrs = new Hashtable();
         attrs.put("name", item.getLabel());
         attrs.put("realNumber", item.getRealNumber());
         attrs.put("phone", item.getForwardNumber());

         ServerRequest request = new ServerRequest();
         request.add(5, attrs);
         Bootstrap.sendRequest(request);
         return;
      }

      if (id == "CallFwdHelp") {
         ForwardEntry item = (ForwardEntry) getSelectedItem();
         Bootstrap.getScreenManager().navigate("4");
         // The help text is the configured format filled with the real number, forward number,
         // type byte and label, as arguments 0 to 3 in that order.
         Bootstrap.sendSms(TextFormatter.format(ConfigManager.getString("SysMsg.CallFwdHelp"), new Object[] {
            item.getRealNumber(), item.getForwardNumber(), new Byte(item.getType()), item.getLabel()
         }));
         return;
      }

      if (id == "Back") {
         Bootstrap.getScreenManager().goBack();
         return;
      }
   }

   /**
    * The delete confirm answers here with "DeleteOK" or "DeleteCancel".
    */
   public final void onDialogResult(String key, Object value) {
      onAction(key);
   }

   private void showHeader(String text) {
      TextLabel label = new TextLabel(LocalizedText.ofLiteral(text));
      label.setStyleName("list_header");
      label.enabled = false;
      setFirst(label);
   }

   public final UIElement createItemView(Object item) {
      // Every item is cast to ForwardEntry, so the list must hold only those.
      CallLogRow r = new CallLogRow();
      r.bindCallLog((ForwardEntry) item);
      return r;
   }

   /**
    * Call, Delete and CallFwdHelp cast the selection to ForwardEntry, so they are disabled while
    * the list is empty.
    */
   private void updateCommands() {
      boolean enabled = !list.isEmpty();
      callCommand.setEnabled(enabled);
      deleteCommand.setEnabled(enabled);
      callFwdHelpCommand.setEnabled(enabled);
   }

   public final void onListNotEmpty() {
      updateCommands();
   }

   public final void onListEmpty() {
      updateCommands();
   }

   public final String getTitle() {
      return "CallListScreen.Title";
   }

   public final void setItem(Object obj) {
      ProfileItem contact = (ProfileItem) obj;

      if (contact != null) {
         showHeader(TextFormatter.format(Messages.getMessage("CallListScreen.Creating"), new Object[] { contact.getLabel() }));
      }
   }
}
