/*
 * Keeps contact records in a RecordStoreManager in step with every registered ObservableList, and
 * can merge in phone-book entries from a cache. Stored ProfileItem records are found by a probe
 * carrying only the title. Saves, updates and deletes write the store, adjust the lists and log a
 * copy of the contact data with mode 1, 2 or 3. reload refills every list from the store, plus
 * cache items that have no stored record. ensureLoaded creates the cache once and, when PIM is
 * present and enabled, fills it on a background thread that then schedules reload on the UI
 * thread.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ContactManager {
	private RecordStoreManager store;
	private Vector listeners = new Vector();
	/**
	 * Phone-book items keyed by title; null until ensureLoaded runs, and left empty when PIM is
	 * absent or disabled.
	 */
	private Hashtable cache;
	/**
	 * Set by reload to a stored item whose isHidden is true; if there are several, the last one
	 * read wins.
	 */
	public ProfileItem selfContact;
	
	public ContactManager(final RecordStoreManager recordStoreManager) throws WrappedException {
		super();
		this.store = recordStoreManager;
	}
	
	/**
	 * A listener already present is ignored; each new one triggers a full reload of every list.
	 */
	public final void addListener(final ObservableList observableList) {
		if (!this.listeners.contains(observableList)) {
			this.listeners.addElement(observableList);
			this.reload();
		}
	}
	
	public final String getDisplayName(String number) {
		ProfileItem contact;
		if ((contact = this.findContact(number)) != null) {
			return contact.getLabel();
		}
		else return null;
	}
	
	/**
	 * The probe ProfileItem carries only the address as its title; a null address or a store error
	 * gives null.
	 */
	public final ProfileItem findContact(final String address) {
		try {
			if (address == null) return null;
			else {
				ProfileItem item = new ProfileItem();
				item.setTitle(address);
				return (ProfileItem) this.store.getRecord(item);
			}
		} catch (WrappedException ex) {
			Log.logException("Error saving contacts", ex);
			return null;
		}
	}
	
	/**
	 * The settings are saved before ConfigManager applies their properties as overrides.
	 */
	public final void applySettings(PropertyStore prop) {
		Bootstrap.getPreferences().settings = prop;
		Bootstrap.saveSettings();
		ConfigManager.loadOverrides(prop.properties);
	}
	
	public final void saveProfiles(ContactProfile[] profiles) {
		for (ContactProfile profile : profiles) {
			try {
				NameRecord record;
				// Reuses the stored record for this phone when one exists. A failure skips only
				// that profile.
				if ((record = this.loadProfile(profile.phone)) == null) {
					record = new NameRecord();
				}
				record.payload = profile;
				this.store.addRecord(record);
			}
			catch (WrappedException ex) {
				Log.logException("Error saving profile", ex);
			}
		}
	}
	
	private NameRecord loadProfile(String phone) {
		try {
			return (NameRecord) this.store.getRecord(new NameRecord(phone));
		} catch (final WrappedException ex) {
			Log.logException("Error reading profile", ex);
			return null;
		}
	}
	
	public final ContactProfile getProfile(String phone) {
		if (phone == null) return null;
		NameRecord record;
		if ((record = this.loadProfile(phone)) == null) {
			return null;
		}
		return record.payload;
	}
	
	/**
	 * For each entry, mode 3 removes an existing stored contact and its profile record; any other
	 * mode stores the entry as that contact's data, creating the contact when absent. A store
	 * error skips only that entry, and the lists are reloaded once on the UI thread at the end.
	 */
	public final void importContacts(ContactMessage[] logs) {
		for (ContactMessage log : logs) {
			ProfileItem item = new ProfileItem();
			item.setTitle(log.description);
			
			boolean isDeleteLog = (log.mode == 3);
			
			try {
				ProfileItem existing = (ProfileItem) this.store.getRecord(item);
				if (isDeleteLog) {
					if (existing != null) {
						this.store.removeRecord(existing);
						NameRecord record;
						if ((record = this.loadProfile(log.description)) != null) {
							this.store.removeRecord(record);
						}
					}
				}
				else {
					if (existing == null) existing = new ProfileItem();
					existing.data = log;
					this.store.addRecord(existing);
				}	
			}
			catch (WrappedException ex) {
				Log.logException("Error saving contacts", ex);
			}
		}
		this.reloadOnUi();
	}
	
	public final void saveIfChanged(final ProfileItem profileItem) {
		if (profileItem.dirty) {
			this.saveContact(profileItem);
		}
	}
	
	public final void saveContact(ProfileItem item) {
		try {
			for (int i = 0; i < this.listeners.size(); ++i) {
				((ObservableList) this.listeners.elementAt(i)).remove(item);
			}
			// The dirty flag is cleared before the write, and saveIfChanged calls this only when
			// the flag is set.
			if (item.dirty) item.dirty = false;
			this.store.addRecord(item);
			
			for (int i = 0; i < this.listeners.size(); ++i) {
				((ObservableList) this.listeners.elementAt(i)).add(item);
			}
			logContactEvent(item, (byte) 1);
		}
		catch (WrappedException ex) {
			Log.logException("Error saving contact", ex);
		}
	}
	
	public final void updateContact(final ProfileItem profileItem) {
		try {
			this.store.addRecord(profileItem);
			this.reload();
			logContactEvent(profileItem, (byte) 2);
		} catch (WrappedException ex) {
			Log.logException("Error saving contact", ex);
		}
	}
	
	public final void deleteContact(final ProfileItem profileItem) {
		try {
			this.store.removeRecord(profileItem);
			for (int i = 0; i < this.listeners.size(); ++i) {
				((ObservableList) this.listeners.elementAt(i)).remove(profileItem);
			}
			logContactEvent(profileItem, (byte) 3);
			// Before ensureLoaded there is no address book cache, so nothing is listed again.
			if (this.cache == null) return;
			
			// A deleted contact that also exists in the phone-book cache goes back into the lists
			// marked dirty, so it shows as an unsaved entry.
			if (this.cache.get(profileItem.getTitle())!=null) {
				profileItem.dirty = true;
				for (int j = 0; j < this.listeners.size(); ++j) {
					((ObservableList) this.listeners.elementAt(j)).add(profileItem);
				}
			}
		} catch (WrappedException ex) {
			Log.logException("Error deleting contact", ex);
		}
	}
	
	/**
	 * The mode is set on the value returned by copy(), not on profileItem.data itself.
	 */
	private static void logContactEvent(final ProfileItem profileItem, final byte mode) {
		final ContactMessage copy = profileItem.data.copy();
		copy.mode = mode;
		Bootstrap.recordEvent(copy);
	}
	
	/**
	 * Auto refresh is turned off while the lists are cleared and refilled. It is turned back on,
	 * followed by one refreshScreen, both after success and after a store error.
	 */
	private void reload() {
		try {
			for (int i = 0; i < this.listeners.size(); ++i) {
				final ObservableList observableList = (ObservableList) this.listeners.elementAt(i);
				observableList.setAutoRefresh(false);
				observableList.clear();
			}
			final StorableRecord[] allRecords = this.store.getAllRecords(new ProfileItem());
			for (int i = 0; allRecords != null && i < allRecords.length; ++i) {
				final ProfileItem profileItem = (ProfileItem) allRecords[i];
				for (int j = 0; j < this.listeners.size(); ++j) {
					((ObservableList) this.listeners.elementAt(j)).add(profileItem);
				}
				if (profileItem.isHidden()) {
					this.selfContact = profileItem;
				}
			}
			
			if (this.cache != null) {
				for (final Enumeration profileItems = this.cache.elements(); profileItems.hasMoreElements();) {
					final ProfileItem profileItem = (ProfileItem) profileItems.nextElement();
					// Cache items that are already stored were added above from the store, so only
					// those without a stored record are added here.
					if (this.store.getRecord(profileItem) == null) {
						for (int i = 0; i < this.listeners.size(); ++i) {
							((ObservableList) this.listeners.elementAt(i)).add(profileItem);
						}
					}
				}
			}
			
			for (int i = 0; i < this.listeners.size(); ++i) {
				final ObservableList observableList = (ObservableList) this.listeners.elementAt(i);
				observableList.setAutoRefresh(true);
				observableList.refreshScreen();
			}
		}
		catch (WrappedException ex) {
			Log.logException("Unable to reload call history", ex);
			for (int i = 0; i < this.listeners.size(); ++i) {
				((ObservableList) this.listeners.elementAt(i)).setAutoRefresh(true);
				((ObservableList) this.listeners.elementAt(i)).refreshScreen();
			}
		}
	}
	
	public final void ensureLoaded() {
		if (this.cache == null) {
			this.cache = new Hashtable();
			if (!Bootstrap.hasPim()) return;
			if (Bootstrap.getPreferences().pimDisabled) return;
			final Runnable target = new Runnable() {
				public final void run() {
					ContactManager.runPopulate(ContactManager.this);
				}
			};
			// Population runs on its own thread, and the reload it triggers runs on the UI thread.
			new Thread(target, "PIMLoadTask").start();
		}
	}
	
	/**
	 * Creates one dirty ProfileItem per entry of each phone-book profile, titled by the entry,
	 * with the profile's phone as subtitle and its address as label. Keys are titles, so an entry
	 * found in two profiles keeps the last. A reload is posted only when something was found.
	 */
	private void populateCache() {
		final Vector contacts = Bootstrap.getContacts();
		this.cache.clear();
		for (Enumeration profiles = contacts.elements(); profiles.hasMoreElements();) {
			final UserProfile profile;
			final Vector entries;
			for (int size = (entries = (profile = (UserProfile) profiles.nextElement()).entries).size(), i = 0; i < size; ++i) {
				final ProfileItem profileItem = new ProfileItem();
				profileItem.setSubtitle(profile.phone);
				profileItem.setLabel(profile.address);
				profileItem.setTitle((String) entries.elementAt(i));
				profileItem.setHidden(false);
				profileItem.setBlocked(false);
				profileItem.dirty = true;
				this.cache.put(profileItem.getTitle(), profileItem);
			}
		}
		if (!this.cache.isEmpty()) this.reloadOnUi();
	}
	
	private void reloadOnUi() {
		Bootstrap.runOnUi(new Runnable() {
			public final void run() {
				ContactManager.this.reload();
			}
		});
	}
	
	/**
	 * runPopulate is the body of the PIMLoadTask thread.
	 */
	public static void runPopulate(ContactManager manager) {
		manager.populateCache();
	}
	
	public static Hashtable getCache(ContactManager manager) {
		return manager.cache;
	}
	
	public static void runReload(ContactManager manager) {
		manager.reload();
	}
}
