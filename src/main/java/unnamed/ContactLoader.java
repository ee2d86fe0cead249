package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Fills the manager's history from the device contact list under a waiting screen.
 */
public final class ContactLoader implements Runnable {
	private final ContactListManager manager;
	
	public ContactLoader(ContactListManager manager) {		
		this.manager = manager;
	}
	
	public final void run() {
		App.display().showWaiting(new MessageHandler(Messages.get("PIMContactListScreen.Loading"), false, false) {			
			public final void handle(WaitScreen ws) throws AbortException, ConfigException {
				loadContacts();			
			}	
		});
	}
	
	private void loadContacts() {
		App.pause(2000);
		SortedObjectList list = App.contacts();
		// The history is cleared first so that running the loader again replaces entries instead
		// of appending.
		ContactListManager.getHistory(manager).removeAllElements();
		for (final Enumeration e = list.elements();e.hasMoreElements();) {
			Contact2 c = (Contact2)e.nextElement();
			Vector items = c.items;
			// Each item of a contact becomes its own account, so a contact with three items gives
			// three entries.
			for (int i = 0, size = items.size();i < size;i++) {
				UserAccount account = new UserAccount();
				
				account.setAddress(c.name);				
				// This value is overwritten below, so only false is kept.
				account.setEncrypted(c.enabled);				
				account.setName((String)items.elementAt(i));
				
				account.setEnabled(false);
				account.setEncrypted(false);
				
				account.active = true;
				
				ContactListManager.getHistory(manager).addElement(account);
			}
		}
		
		// With no entries the view is left untouched.
		if (!ContactListManager.getHistory(manager).isEmpty()) {
			manager.reload();
		}
	}
}
