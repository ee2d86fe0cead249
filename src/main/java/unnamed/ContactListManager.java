/*
 * Keeps an ObservableList view in step with the UserAccount records held by a RecordStoreManager,
 * followed by any entries of an in-memory history vector that the view does not already hold.
 * setView must be called before addContact, updateContact, deleteContact or reload, because they
 * all use the view. Each change is written to the store first, then the view is updated, then a
 * status byte is reported through setContactStatus (1 for add, 2 for update, 3 for delete). Store
 * errors are logged and swallowed, so callers never see a ChainedException after construction.
 */
package unnamed;

import java.util.Vector;

public final class ContactListManager {
	private RecordStoreManager store;
	private ObservableList view;
	
	/**
	 * Stays null until initHistory runs; reload skips it while null.
	 */
	private Vector history; // contains UserAccount

	public ContactListManager(RecordStoreManager store) throws ChainedException {
		this.store = store;
	}
	
	public final void setView(ObservableList view) {
		this.view = view;
		// Fills the new view at once from the store and history.
		reload();
	}
	
	/**
	 * Returns the id of the stored account whose name equals the address, or null for a null
	 * address, no match or a store error.
	 */
	public final String getContactName(String address) {
		UserAccount contact = findContact(address);
		return (contact != null ? contact.getId() : null);
	}

	public final UserAccount findContact(String contact) {
		try {
			if (contact == null) {
				return null;
			}
			// A key object with only the name set, which store.load uses for the lookup.
			UserAccount key = new UserAccount();
			key.setName(contact);
			return (UserAccount)store.load(key);			
		}
		catch (ChainedException cex) {
			AppLog.logException("Error saving contacts", cex);					
			return null;
		}		
	}

	public final void applySettings(StringMapPacket values) {
		App.settings().profile = values;
		App.saveSettings();
		
		Config.putAll(values.entries);		
	}
	
	/**
	 * Contacts whose address already loads from the store are skipped, so importing the same list
	 * twice adds nothing. A store error on one contact is logged and the loop goes on; the view is
	 * rebuilt once at the end.
	 */
	public final void importContacts(Contact3[] contacts) {
		for(int i = 0;i < contacts.length;i++)
		{
			UserAccount key = new UserAccount();
			key.setName(contacts[i].address);
			
			try {
				UserAccount existing = (UserAccount)store.load(key);
				if (existing == null) {
					UserAccount c = new UserAccount();
					c.data = contacts[i];
					store.save(c);					
				}
			}
			catch (ChainedException cex) {
				AppLog.logException("Error saving contacts", cex);
			}
		}
		
		reload();
	}
	
	public final void addContact(UserAccount c) {
		try {
			// Removing first means re-adding a contact the view already holds leaves one entry,
			// not two.
			view.removeElement(c);
			store.save(c);
			view.addElement(c);
			
			setContactStatus(c, (byte) 1);
		}
		catch (ChainedException cex) {
			AppLog.logException("Error saving contact", cex);
		}
	}
	
	public final void updateContact(UserAccount c) {
		try {
			store.save(c);			
			reload();
			setContactStatus(c, (byte) 2);
		}
		catch (ChainedException cex) {
			AppLog.logException("Error saving contact", cex);
		}
	}
	
	public final void deleteContact(UserAccount c) {
		try {
			store.update(c);
			view.removeElement(c);
			setContactStatus(c, (byte) 3);
		}
		catch (ChainedException cex) {
			AppLog.logException("Error deleting contact", cex);
		}
	}

	/**
	 * The status byte is set on the result of copy() rather than on c.data itself, then handed to
	 * App.saveContact.
	 */
	public static void setContactStatus(UserAccount c, byte status) {
		Contact3 data = c.data.copy();
		data.type2 = status;
		App.saveContact(data);
	}
	
	public final void reload() {
		try {
			// Notifications stay off while the view is cleared and refilled, so listeners get a
			// single notifyChanged at the end.
			view.setNotifying(false);
			view.removeAllElements();
			
			PersistentRecord[] contacts = store.loadAll(new UserAccount());			
			for(int i = 0;contacts != null && i < contacts.length;i++)
			{
				final UserAccount account = (UserAccount)contacts[i];
				view.addElement(account);
			}
			
			// History entries come after the stored ones and are added only when indexOf finds no
			// equal entry.
			if (history != null) {
				for (int i = 0, size = history.size();i < size;i++) {
                    UserAccount c = (UserAccount)history.elementAt(i);
					if (view.indexOf(c) == -1) {
						view.addElement(c);
					}
				}				
			}
			
			view.setNotifying(true);
			view.notifyChanged();
			
		}
		catch (ChainedException e) {
			AppLog.logException("Unable to reload call history", e);						
		}
	}
	
	/**
	 * Creates the history once; later calls do nothing. With no local store or a localOnly setting
	 * it stays empty, otherwise a background task is started to fill it.
	 */
	public final void initHistory() {
		if (history == null) {
			history = new Vector();
			
			if (!App.hasLocalStore() || App.settings().localOnly) {
				return;
			}
			
			App.runTask("reloadWithLocal", new ContactLoader(this));
		}
	}
	
	public static Vector getHistory(ContactListManager manager) {
		return manager.history;	
	}
}
