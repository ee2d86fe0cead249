package unnamed;

import java.util.Hashtable;

public final class CallListScreen extends Screen implements Editable, Pickable, ListProvider {
   // private members
   private SortedList list;
   private Command2 callCommand;
   private Command2 deleteCommand;
   private Command2 callFreeHelpCommand;
   private CallHistoryManager controller;

   // construction
   public CallListScreen() {
      setScreenName("FwdCallListScreen");

      callCommand = addCommand("Call");
      deleteCommand = addCommand("Delete");
      callFreeHelpCommand = addCommand("CallFreeHelp");

      list = new SortedList(new CallComparator());
      setListProvider((ListProvider)this);

      controller = App.getCallHistory();
      listener = this;
      emptyText = Strings.get("CallListScreen.NoItems");

      // Runs last, after the list, the listener and the empty text are set up.
      controller.init(list, this);
   }

   // operations
   public final ElementList getList() {
      return list;
   }

   public final void onCommand(String id) {
      // Ids are compared by reference, so callers must pass the same interned strings; literals
      // are interned.
      if (id == "Call") {
         CallItem item = (CallItem)getSelected();

         // An active item is cleared, saved and reloaded before dialling. The comparator puts
         // active items first, so the reload re-sorts the list.
         if (item.isActive()) {
            item.setActive(false);
            controller.save(item);
            controller.reload();
         }

         CallDispatcher.freeCall(item.getName(), false);
         return;
      }

      if (id == "Refresh") {
         Request request = new Request();
         request.setAction(1);
         App.send(request);
         showHeader(Strings.get("CallListScreeen.Refreshing"));
         return;
      }

      if (id == "GetMoreNumbers") {
         App.getNavigator().openPage("18");
         return;
      }

      // If the user declines, control falls through the remaining checks without matching any of
      // them.
      if (id == "Delete" && App.getNavigator().confirm(Strings.get("Confirm"), Strings.get("Confirm.DeleteTalkiNumber"))) {
         CallItem item = (CallItem)getSelected();
         showHeader(Strings.format("CallListScreen.Deleting", new Object[] { item.getNumber() }));

         Hashtable attrs = new Hashtable();
         // getNumber() returns the record's name and getName() its phone, so these keys follow the
         // record fields.
         attrs.put("name", item.getNumber());
         attrs.put("realNumber", item.getRealNumber());
         attrs.put("phone", item.getName());

         Request request = new Request();
         request.setActionWithArgs(5, attrs);
         App.send(request);
         return;
      }

      if (id == "CallFreeHelp") {
         CallItem item = (CallItem)getSelected();
         App.getNavigator().openPage("4");
         App.showMessage(Strings.format("SysMsg.CallFreeHelp", new Object[] {
            item.getRealNumber(), item.getName(), new Byte(item.getKind()), item.getNumber()
         }));
         return;
      }

      if (id == "Back") {
         App.getNavigator().back();
         return;
      }
   }

   private void showHeader(String text) {
      Label label = new Label(text);
      label.setStyle("list_header");
      label.focusable = false;
      setHeader((Component)label, null);
   }

   public final Component createItem(Object item) {
      ItemRenderer r = new ItemRenderer();
      r.setItem((CallItem)item);
      return r;
   }

   /**
    * Call, Delete and CallFreeHelp cast the selection to CallItem, so they are disabled while the
    * list is empty.
    */
   private void updateCommands() {
      boolean enabled = !list.isEmpty();
      callCommand.setEnabled(enabled);
      deleteCommand.setEnabled(enabled);
      callFreeHelpCommand.setEnabled(enabled);
   }

   public final void refresh() {
      updateCommands();
   }

   public final void cancel() {
      updateCommands();
   }

   public final String getKey() {
      return Strings.get("CallListScreen.Title");
   }

   public final void setValue(Object obj) {
      Contact contact = (Contact)obj;

      if (contact != null) {
         showHeader(Strings.format("CallListScreen.Creating", new Object[] { contact.getDisplayName() }));
      }
   }
}
