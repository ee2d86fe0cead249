package unnamed;

public final class ActionGroup {
   // members
   public CommandMenu owner;
   public int kind;
   public String id;
   public String label;
   public ListItem[] commands;

   // construction
   public ActionGroup(String id, int size) {
      // Interned so ids can be compared with ==. A null id throws.
      this.id = id.intern();
      commands = new ListItem[size];
   }

   // operations
   public final boolean hasEnabledCommand() {
      // Every slot must be filled, since a null entry throws. Kinds other than 1 or 2 count as
      // disabled.
      for (int i = 0; i < commands.length; i++) {
         boolean found = false;
         ListItem command = commands[i];

         // kind 1 uses the stored flag, kind 2 asks its submenu
         if (command.kind == 1) {
            found = command.enabled;
         } else if (command.kind == 2) {
            found = command.submenu.hasEnabledItem();
         }

         if (found) {
            return true;
         }
      }

      return false;
   }
}
