package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Fills the manager's address book cache from the device contact list under a waiting screen.
 */
public final class ContactLoader implements Runnable {
	private final ContactManager manager;
	
	public ContactLoader(ContactManager manager) {		
		this.manager = manager;
	}
	
	public final void run() {
		Bootstrap.runInBackground(new BackgroundTask("PIMContactListScreen.Loading", false, false) {			
			public final void execute(ProgressListener ws) throws AbortException, FileException {
				loadContacts();			
			}	
		});
	}
	
	private void loadContacts() {
		try { Thread.sleep(2000); } catch (InterruptedException e) { }
		Vector list = Bootstrap.getContacts();
		// The cache is cleared first so that running the loader again replaces entries instead
		// of appending.
		ContactManager.getCache(manager).clear();
		for (final Enumeration e = list.elements();e.hasMoreElements();) {
			UserProfile c = (UserProfile)e.nextElement();
			Vector items = c.entries;
			// Each item of a contact becomes its own account, so a contact with three items gives
			// three entries.
			for (int i = 0, size = items.size();i < size;i++) {
				ProfileItem account = new ProfileItem();
				
				account.setSubtitle(c.address);				
				account.setTitle((String)items.elementAt(i));
				
				account.setHidden(false);
				account.setBlocked(false);
				
				account.dirty = true;
				
				ContactManager.getCache(manager).put(account.getTitle(), account);
			}
		}
		
		// With no entries the view is left untouched.
		if (!ContactManager.getCache(manager).isEmpty()) {
			ContactManager.runReload(manager);
		}
	}
}
