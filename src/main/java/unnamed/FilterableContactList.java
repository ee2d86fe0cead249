/*
 * Shows the contacts sorted and filterable, and turns menu commands and item activation into
 * navigation, calls, server requests and contact changes. The same object serves as the list's
 * model, matcher, listener and item factory, all wired in the constructor. sortedContacts is
 * registered with contactManager so that contact changes reach the list. The mode field decides
 * what activation and Back do, and which commands updateMenu and onItemSelected show. setMode
 * rebuilds the menu for the current selection.
 */
package unnamed;

import java.util.Hashtable;

public final class FilterableContactList extends FilterableList
		implements ScreenCallback, DialogListener,
		ItemFactory, ItemFilter {

	/**
	 * Values held in mode: main mode manages contacts, while the other two modes act on a picked
	 * contact, which is why only they offer SelectContact.
	 */
	public final static int MODE_MAIN = 0;

	public final static int MODE_CALL = 1;

	public final static int MODE_CREATE = 2;

	/**
	 * Contacts in sort order; getModel returns this collection, so the list reads from it.
	 */
	private ObservableList sortedContacts;

	private ListItem composeCommand;

	private ListItem selectContactCommand;

	private ListItem createCommand;

	private ListItem createFromPhoneCommand;

	private ListItem inviteFriendCommand;

	private ListItem editCommand;

	private ListItem deleteCommand;

	private ListItem blockCommand;

	private ListItem unblockCommand;

	private ListItem callCommand;

	private ListItem messagesCommand;

	private ListItem callsCommand;

	private ListItem backCommand;

	private ListItem conversationCommand;

	private ListItem assignTalkiNumberCommand;

	private ContactManager contactManager;

	private MessageBox messageBox;

	private int mode;

	public FilterableContactList(MessageBox messageBox,
							  ContactManager contactManager) {
		this.mode = MODE_MAIN;
		// Orders contacts by rank first, then by label and record id, ignoring case.
		sortedContacts = new ObservableList(
				new ItemOrder() {
					public final int compare(Object first,
											 Object second) {
						// The keys compare as lower-cased text, so the rank digit decides first,
						// then the label, then the id as text: "1+anna+12" sorts before
						// "1+anna+9".
						ProfileItem contact1 = (ProfileItem) first;
						ProfileItem contact2 = (ProfileItem) second;
						// Rank 0 for hidden contacts, 1 for plain ones, 2 for blocked ones and
						// 3 for dirty ones, so hidden contacts sort first and dirty ones last.
						int rank1 = contact1.isHidden()
								? 0 : contact1.dirty ? 3 : contact1.isBlocked() ? 2 : 1;
						int rank2 = contact2.isHidden()
								? 0 : contact2.dirty ? 3 : contact2.isBlocked() ? 2 : 1;
						String key1 = new StringBuffer()
								.append(rank1).append("+")
								.append(contact1.getLabel()).append("+")
								.append(contact1.getRecordId()).toString();
						String key2 = new StringBuffer()
								.append(rank2).append("+")
								.append(contact2.getLabel()).append("+")
								.append(contact2.getRecordId()).toString();
						return key1.toLowerCase().compareTo(key2.toLowerCase());
					}
				});
		// The list asks this object for its model, and getModel hands back sortedContacts.
		this.setModel(this);
		this.contactManager = contactManager;
		this.messageBox = messageBox;
		// The commands are the menu's items of the same names; those the menu lacks stay null.
		setScreenId("ContactListScreen");
		this.selectContactCommand = menu.findCommand("SelectContact");
		this.composeCommand = menu.findCommand("Compose");
		this.conversationCommand = menu.findCommand("Conversation");
		this.callCommand = menu.findCommand("Call");
		this.messagesCommand = menu.findCommand("Messages");
		this.callsCommand = menu.findCommand("Calls");
		this.inviteFriendCommand = menu.findCommand("Invite");
		this.createCommand = menu.findCommand("Create");
		this.createFromPhoneCommand = menu.findCommand("CreateFromPhone");
		this.assignTalkiNumberCommand = menu.findCommand("AssignLocalNumber");
		this.editCommand = menu.findCommand("Edit");
		this.blockCommand = menu.findCommand("Block");
		this.unblockCommand = menu.findCommand("Unblock");
		this.deleteCommand = menu.findCommand("Delete");
		this.backCommand = menu.findCommand("Back");
		this.setMatcher(this);
		this.setListener(this);
		this.title = "ContactListScreen.NoItems";
		// Contacts enter sortedContacts only through this registration; this class never adds them
		// itself.
		contactManager.addListener(this.sortedContacts);
		// Commands that need no selection are shown at once, and updateMenu adjusts them later.
		this.showCommand(this.createCommand);
		if (Bootstrap.hasPim()) {
			this.showCommand(this.createFromPhoneCommand);
		}

		this.showCommand(this.inviteFriendCommand);
		this.showCommand(this.backCommand);
	}

	public final ItemCollection getModel() {
		return this.sortedContacts;
	}

	/**
	 * Loads contacts first, then recomputes the menu, passing empty true when nothing is selected,
	 * because the visible commands depend on mode.
	 */
	public final void setMode(int mode) {
		this.contactManager.ensureLoaded();
		this.mode = mode;
		this.updateMenu(this.getSelectedData() == null);
	}

	/**
	 * Returns true only when the mode consumed the contact: call mode opens it without compose and
	 * create mode sends the creation request, while main mode does nothing and returns false.
	 */
	public final boolean selectItem(ProfileItem contact) {
		if (this.mode == MODE_CALL) {
			this.openConversation(false, contact);
			return true;
		} else if (this.mode == MODE_CREATE) {
			sendCreateRequest(contact);
			return true;
		} else {
			return false;
		}
	}

	public final boolean isMainMode() {
		return this.mode == MODE_MAIN;
	}

	/**
	 * Menu commands come as the names of the menu's items; the delete confirm answers with
	 * DeleteOK.
	 */
	public final void onAction(String action) {
		if (action == "DeleteOK") {
			this.contactManager.deleteContact((ProfileItem) this.getSelectedData());
		} else if (menu.findCommand(action) != null) {
			onCommand(menu.findCommand(action));
		}
	}

	/**
	 * Dialog answers are handled as actions by their key, which is how DeleteOK reaches onAction;
	 * the value is ignored.
	 */
	public final void onDialogResult(String key, Object value) {
		onAction(key);
	}

	public final void onCommand(ListItem command) {
		// The selection is read once before dispatch, and commands are matched by reference
		// against the fields set in the constructor.
		final ProfileItem contact = (ProfileItem) this.getSelectedData();
		if (command != this.blockCommand && command != this.unblockCommand) {
			if (command == this.deleteCommand) {
				// Deleted on the answer DeleteOK.
				ScreenManager.showConfirm("Confirm",
						LocalizedText.ofKey("Confirm.DeleteContact"), -2, this, "Delete", null);
			} else if (command == this.createCommand) {
				// Create opens screen "12" with a fresh ProfileItem, the same screen that Edit
				// opens with the selected contact.
				Bootstrap.getScreenManager().navigateWith("12", new ProfileItem());
			} else if (command == this.createFromPhoneCommand) {
				this.contactManager.ensureLoaded();
			} else if (command == this.inviteFriendCommand) {
				Bootstrap.sendFriendInvitation(contact);
			} else if (command == this.editCommand) {
				Bootstrap.getScreenManager().navigateWith("12", contact);
			} else if (command == this.backCommand) {
				// Back depends on mode: call mode goes back, create mode opens screen "3" as Calls
				// does, and main mode opens "4" with FALSE as Messages does.
				if (this.mode == MODE_CALL) {
					Bootstrap.getScreenManager().goBack();
				} else if (this.mode == MODE_CREATE) {
					Bootstrap.getScreenManager().navigate("3");
				} else {
					Bootstrap.getScreenManager().navigateWith("4", Boolean.FALSE);
				}
			} else if (command == this.selectContactCommand) {
				this.onItemActivated(contact);
			} else if (command == this.composeCommand) {
				this.openConversation(true, contact);
			} else if (command == this.callCommand) {
				// The contact's title is used as the number, the same value that sendCreateRequest
				// sends as realNumber.
				CallManager.callNumber(contact.getTitle(), false);
			} else if (command == this.messagesCommand) {
				Bootstrap.getScreenManager().navigateWith("4", Boolean.FALSE);
			} else if (command == this.callsCommand) {
				Bootstrap.getScreenManager().navigate("3");
			} else if (command == this.conversationCommand) {
				// The message box is filtered to this contact's title before screen "4" opens with
				// TRUE, whereas Messages opens it with FALSE and leaves the filter alone.
				this.messageBox.setFilter(contact.getTitle());
				Bootstrap.getScreenManager().navigateWith("4", Boolean.TRUE);
			} else if (command == this.assignTalkiNumberCommand) {
				sendCreateRequest(contact);
			}

		} else {
			// Block and unblock share this branch: block sets the blocked flag, unblock clears
			// it, and then the change is saved.
			contact.setBlocked(command == blockCommand);
			this.contactManager.updateContact(contact);
		}
	}

	/**
	 * Shows a Creating header naming the contact, then sends one server request of kind 4 carrying
	 * the label as name and the title as realNumber. It touches no list state. A null label or
	 * title makes Hashtable.put throw NullPointerException.
	 */
	private static void sendCreateRequest(ProfileItem contact) {
		Bootstrap.getScreenManager().setHeaderTitle(LocalizedText.ofKeyWithArgs("CallListScreen.Creating",
				new Object[]{contact.getLabel()}));
		Hashtable hashtable = new Hashtable();
		hashtable.put("name", contact.getLabel());
		hashtable.put("realNumber", contact.getTitle());
		ServerRequest request = new ServerRequest();
		request.add(4, hashtable);
		Bootstrap.sendRequest(request);
	}

	/**
	 * Builds one ContactItem row per contact; data must be a ProfileItem or the cast fails.
	 */
	public final UIElement createItem(Object data) {
		ContactItem contactRow = new ContactItem();
		contactRow.bindContact((ProfileItem) data);
		return contactRow;
	}

	/**
	 * Create mode sends the creation request; otherwise the conversation opens, with compose true
	 * only in main mode, so call mode matches selectItem.
	 */
	public final void onItemActivated(Object value) {
		if (this.mode == MODE_CREATE) {
			sendCreateRequest((ProfileItem) value);
		} else {
			this.openConversation(this.mode == MODE_MAIN,
					(ProfileItem) value);
		}

	}

	private void openConversation(boolean compose, ProfileItem contact) {
		// A dirty contact is stored and then re-inserted after it is cleared, because its rank
		// changes from 3 and the list must re-sort it.
		if (contact.dirty) {
			this.contactManager.saveIfChanged(contact);
		}

		// Screen "9" gets a new message addressed to the contact's title, with the other fields
		// null.
		Bootstrap.getScreenManager().navigateWith("9",
				ScreenManager.createMessage(contact.getTitle(), null, null, null));

	}

	/**
	 * A null filter matches every contact. Otherwise the filter is upper-cased and searched in the
	 * upper-cased label, with a null label counting as empty, or searched as-is in the title.
	 * Example: "an" becomes "AN" and matches "Anna", and "12" stays "12" and matches title "5512".
	 */
	public final boolean matches(String filterValue, Object data) {
		ProfileItem contact = (ProfileItem) data;
		String upperCaseFilterValue = filterValue == null ? null : filterValue.toUpperCase();
		String label = contact.getLabel();
		String upperCaseLabel = label == null ? "" : label.toUpperCase();
		return upperCaseFilterValue == null
				|| upperCaseLabel.toUpperCase().indexOf(upperCaseFilterValue) != -1
				|| contact.getTitle().indexOf(upperCaseFilterValue) != -1;
	}

	public final void onItemSelected(Object value) {
		// A null value means the selection was cleared. The menu is first rebuilt by updateMenu
		// and then adjusted for the chosen contact.
		ProfileItem contact = (ProfileItem) value;
		if (contact == null) {
			this.updateMenu(true);
		} else {
			this.updateMenu(false);
			// The per-contact adjustments apply only in main mode; dirty contacts lose edit,
			// delete and conversation, and hidden or read-only ones lose edit and delete.
			if (this.mode == MODE_MAIN) {
				if (contact.dirty) {
					this.removeCommand(editCommand);
					this.removeCommand(deleteCommand);
					this.removeCommand(conversationCommand);
					if (ConfigManager.getBoolean("FreeCalling.enable")) {
						this.showCommand(assignTalkiNumberCommand);
					}

					this.removeCommand(createFromPhoneCommand);
					this.showCommand(this.callCommand);
				} else if (contact.isHidden() || contact.isReadOnly()) {
					this.removeCommand(editCommand);
					this.removeCommand(deleteCommand);
				} else {
					this.showCommand(this.callCommand);
					this.showCommand(editCommand);
					this.showCommand(deleteCommand);
					if (ConfigManager.getBoolean("FreeCalling.enable")) {
						this.showCommand(assignTalkiNumberCommand);
					}

					// Only one of block or unblock is shown, chosen by the blocked flag.
					if (contact.isBlocked()) {
						this.removeCommand(blockCommand);
						this.showCommand(unblockCommand);
					} else {
						this.removeCommand(unblockCommand);
						this.showCommand(blockCommand);
					}
				}
			}

		}
	}

	/**
	 * Every selection-dependent command is removed first so repeated calls never leave stale
	 * commands; empty true means there is no selection.
	 */
	private void updateMenu(boolean empty) {
		this.removeCommand(selectContactCommand);
		this.removeCommand(messagesCommand);
		this.removeCommand(callsCommand);
		this.removeCommand(composeCommand);
		this.removeCommand(conversationCommand);
		this.removeCommand(this.callCommand);
		this.removeCommand(editCommand);
		this.removeCommand(deleteCommand);
		this.removeCommand(blockCommand);
		this.removeCommand(unblockCommand);
		this.removeCommand(assignTalkiNumberCommand);
		this.removeCommand(inviteFriendCommand);
		// The create-from-phone command is never removed here, so it is shown again on every
		// rebuild when PIM is available.
		if (Bootstrap.hasPim()) {
			this.showCommand(createFromPhoneCommand);
		}

		// Main mode offers Messages, Calls when FreeCalling.enable is set, Invite, and with a
		// selection Compose, Conversation, Edit and Delete. The other modes offer only
		// SelectContact, and only with a selection.
		if (this.mode == MODE_MAIN) {
			this.showCommand(messagesCommand);
			if (ConfigManager.getBoolean("FreeCalling.enable")) {
				this.showCommand(callsCommand);
			}

			if (!empty) {
				this.showCommand(composeCommand);
				this.showCommand(conversationCommand);
				this.showCommand(editCommand);
				this.showCommand(deleteCommand);
			}

			this.showCommand(this.inviteFriendCommand);
		} else if (!empty) {
			this.showCommand(selectContactCommand);
		}

	}

	/**
	 * An empty list has no selection, so the selection-dependent commands are dropped.
	 */
	public final void onListEmpty() {
		this.updateMenu(true);
	}

	public final void onListNotEmpty() {
		this.updateMenu(false);
	}

	public final void onChanged(Object object, int flags) {
	}

	/**
	 * Returns a text key rather than the text, like the NoItems key set as title in the
	 * constructor; the picking modes get the Select key.
	 */
	public final String getTitle() {
		return (this.mode == MODE_MAIN
				? "ContactListScreen.Title"
				: "ContactListScreen.Title.Select");
	}

}
