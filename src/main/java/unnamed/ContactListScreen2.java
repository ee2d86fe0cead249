package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;

public final class ContactListScreen2 extends FilterableList
		implements UiCallback, CommandHandler2,
		ChangeListener, ItemFactory, KeyValueFilter {

	public final static int MODE_MAIN = 0;

	public final static int MODE_CALL = 1;

	public final static int MODE_CREATE = 2;

	private ObservableList sortedContacts;

	private Command composeCommand;

	private Command selectContactCommand;

	private Command createCommand;

	private Command createFromPhoneCommand;

	private Command inviteFriendCommand;

	private Command editCommand;

	private Command deleteCommand;

	private Command blockCommand;

	private Command unblockCommand;

	private Command callCommand;

	private Command messagesCommand;

	private Command callsCommand;

	private Command backCommand;

	private Command conversationCommand;

	private Command assignTalkiNumberCommand;

	private ContactListManager contactListManager;

	private MessageManager navigator;

	private int mode;

	public ContactListScreen2(MessageManager navigator,
							  ContactListManager contactListManager) {
		// Mode 0 (MODE_MAIN) shows the full menu; modes 1 and 2 turn a selection into a
		// conversation or a create request.
		this.mode = MODE_MAIN;
		// Orders contacts by rank first, then by id and key, ignoring case.
		sortedContacts = new ObservableList(
				new ContactOrder() {
					public final int compare(Object first,
											 Object second) {
						UserAccount contact1 = (UserAccount) first;
						UserAccount contact2 = (UserAccount) second;
						// Rank 0 for enabled contacts, 1 for plain ones, 2 for encrypted ones and
						// 3 for active ones, so enabled contacts sort first and active ones last.
						int rank1 = contact1.isEnabled()
								? 0 : contact1.active ? 3 : contact1.isEncrypted() ? 2 : 1;
						int rank2 = contact2.isEnabled()
								? 0 : contact2.active ? 3 : contact2.isEncrypted() ? 2 : 1;
						// The rank leads the key, so it dominates the order; "0+bob+x" sorts
						// before "1+alice+y" whatever the names.
						String key1 = new StringBuffer()
								.append(rank1).append("+")
								.append(contact1.getId()).append("+")
								.append(contact1.getKey()).toString();
						String key2 = new StringBuffer()
								.append(rank2).append("+")
								.append(contact2.getId()).append("+")
								.append(contact2.getKey()).toString();
						// The keys are lowercased before comparing, so ids differing only in case
						// sort by what follows them.
						return key1.toLowerCase().compareTo(key2.toLowerCase());
					}
				});
		this.setModel((ItemFactory) (this));
		this.contactListManager = contactListManager;
		this.navigator = navigator;
		this.selectContactCommand = (new Command(Messages.get("Command.SelectContact"),
				1, 1));
		this.composeCommand = (new Command(Messages.get("Command.Compose"),
				1, 2));
		this.conversationCommand = (new Command(Messages.get("Command.Conversation"),
				1, 3));
		this.callCommand = (new Command(Messages.get("Command.Call"),
				1, 4));
		this.messagesCommand = (new Command(Messages.get("Command.Messages"),
				1, 5));
		this.callsCommand = (new Command(Messages.get("Command.Calls"),
				1, 6));
		this.inviteFriendCommand = (new Command(Messages.get("Command.InviteFriend"),
				1, 7));
		this.createCommand = (new Command(Messages.get("Command.Create"),
				1, 8));
		this.createFromPhoneCommand = (new Command(Messages.get("Command.CreateFromPhone"),
				1, 9));
		this.assignTalkiNumberCommand = (new Command(Messages.get("Command.AssignTalkiNumber"),
				1, 10));
		this.editCommand = (new Command(Messages.get("Command.Edit"),
				1, 11));
		this.blockCommand = (new Command(Messages.get("Command.Block"),
				1, 12));
		this.unblockCommand = (new Command(Messages.get("Command.Unblock"),
				1, 13));
		this.deleteCommand = (new Command(Messages.get("Command.Delete"),
				1, 14));
		this.backCommand = (new Command(Messages.get("Command.Back"),
				2, 15));
		this.setMatcher((KeyValueFilter) (this));
		this.setListener((UiCallback) (this));
		this.emptyMessage = Messages.get("ContactListScreen.NoItems");
		this.setCommandListener((CommandHandler2) (this));
		// The manager fills and updates this same sorted list, so changes to contacts show up here
		// without a copy.
		contactListManager.setView(this.sortedContacts);
		// The contact-dependent commands are added later by updateMenu and onAdded; only the
		// commands that need no selection are added here.
		this.addCommand2(this.createCommand);
		if (App.supportsPhoneContacts()) {
			this.addCommand2(this.createFromPhoneCommand);
		}

		this.addCommand2(this.inviteFriendCommand);
		this.addCommand2(this.backCommand);
	}

	public final IndexedCollection getDisplay() {
		return this.sortedContacts;
	}

	public final void setMode(int mode) {
		this.contactListManager.initHistory();
		this.mode = mode;
		// A null selection counts as no item, so the item-specific commands are left out.
		this.updateMenu(this.getSelectedData() == null);
	}

	public final boolean selectItem(UserAccount contact) {
		// This is only handled in modes 1 and 2; returning false in main mode leaves the selection
		// to the caller.
		if (this.mode == 1) {
			this.openConversation(false, contact);
			return true;
		} else if (this.mode == 2) {
			sendCreateRequest(contact);
			return true;
		} else {
			return false;
		}
	}

	public final boolean isMainMode() {
		// This is true only for MODE_MAIN.
		return this.mode == 0 ? true : false;
	}

	public final void onCommand(Command command) {
		// This may be null when nothing is selected, so the commands below that use the contact
		// rely on being hidden while there is no selection.
		final UserAccount contact = (UserAccount) this.getSelectedData();
		if (command != this.blockCommand && command != this.unblockCommand) {
			if (command == this.deleteCommand) {
				if (App.getScreens().confirm(Messages.get("Confirm"),
						Messages.get("Confirm.DeleteContact"))) {
					this.contactListManager.deleteContact(contact);
				}
			} else if (command == this.createCommand) {
				App.getScreens().editContact(new UserAccount());
			} else if (command == this.createFromPhoneCommand) {
				App.getScreens().showPhoneContacts(this, false);
			} else if (command == this.inviteFriendCommand) {
				App.getScreens().showInviteFriend(this);
			} else if (command == this.editCommand) {
				App.getScreens().editContact(contact);
			} else if (command == this.backCommand) {
				if (this.mode == 1) {
					App.getScreens().showMessageScreen(false, null, null);
				} else if (this.mode == 2) {
					App.getScreens().showCallList();
				} else {
					App.getScreens().showMessageList(false);
				}
			} else if (command == this.selectContactCommand) {
				this.onRemoved((Object) (contact));
			} else if (command == this.composeCommand) {
				this.openConversation(true, contact);
			} else if (command == this.callCommand) {
				CallHelper.callContact(contact.getName());
			} else if (command == this.messagesCommand) {
				App.getScreens().showMessageList(false);
			} else if (command == this.callsCommand) {
				App.getScreens().showCallList();
			} else if (command == this.conversationCommand) {
				this.navigator.setFilter(contact.getName());
				App.getScreens().showMessageList(true);
			} else if (command == this.assignTalkiNumberCommand) {
				sendCreateRequest(contact);
			}

		} else {
			// Block and unblock share this branch: block sets the encrypted flag, unblock clears
			// it, and then the change is saved.
			contact.setEncrypted(command == blockCommand);
			this.contactListManager.updateContact(contact);
		}
	}

	/**
	 * Request type 4 carries the contact's id as "name" and its name as "realNumber"; progress is
	 * shown before sending.
	 */
	private static void sendCreateRequest(UserAccount contact) {
		App.getScreens().showProgress(Messages.format("CallListScreen.Creating",
				new Object[]{contact.getId()}));
		Hashtable hashtable = new Hashtable();
		hashtable.put("name", contact.getId());
		hashtable.put("realNumber", contact.getName());
		MessageType8 request = new MessageType8();
		request.setData(4, hashtable);
		App.send(request);
	}

	public final UiComponent createItem(Object data) {
		ContactRow contactRow = new ContactRow();
		contactRow.bindContact((UserAccount) data);
		return contactRow;
	}

	/**
	 * In create mode a chosen contact sends a create request; otherwise the conversation opens, in
	 * compose mode only from the main mode.
	 */
	public final void onRemoved(Object value) {
		if (this.mode == 2) {
			sendCreateRequest((UserAccount) value);
		} else {
			this.openConversation(this.mode == 0,
					(UserAccount) value);
		}

	}

	private void openConversation(boolean compose, UserAccount contact) {
		// An active contact is stored and then re-inserted after it is cleared, because its rank
		// changes from 3 and the list must re-sort it.
		if (contact.active) {
			try {
				App.getPimStore().store(contact);
				// The contact is removed while its old rank still holds, so the sorted list can
				// find it at its current place.
				this.sortedContacts.removeElement(contact);
				contact.active = false;
				this.sortedContacts.addElement(contact);
				ContactListManager.setContactStatus(contact,
						(byte) 1);
			} catch (WrappedException e) {
				// If storing fails, the contact stays active, but the message screen still opens.
				AppLog.logException("Error storing pim contact", e);
			}
		}

		App.getScreens().showMessageScreen(compose, contact.getName(), null);

	}

	public final boolean accept(String filterValue, Object data) {
		UserAccount contact = (UserAccount) data;
		// A null filter accepts every contact.
		String upperCaseFilterValue = filterValue == null ? null : filterValue.toUpperCase();
		String id = contact.getId();
		String upperCaseId = id == null ? "" : id.toUpperCase();
		return upperCaseFilterValue == null
				|| upperCaseId.toUpperCase().indexOf(upperCaseFilterValue) != -1
				|| contact.getName().indexOf(upperCaseFilterValue) != -1;
	}

	/**
	 * This is called with the newly selected contact, or null when the selection is empty; the
	 * menu is rebuilt each time.
	 */
	public final void onAdded(Object value) {
		UserAccount contact = (UserAccount) value;
		if (contact == null) {
			this.updateMenu(true);
		} else {
			this.updateMenu(false);
			// The per-contact adjustments apply only in main mode; active contacts lose edit,
			// delete and conversation, and enabled ones lose edit and delete.
			if (this.mode == 0) {
				if (contact.active) {
					this.removeCommand(editCommand);
					this.removeCommand(deleteCommand);
					this.removeCommand(conversationCommand);
					if (Config.hasKey("FreeCalling.enable")) {
						this.addCommand2(assignTalkiNumberCommand);
					}

					this.removeCommand(createFromPhoneCommand);
					this.addCommand2(this.callCommand);
				} else if (contact.isEnabled()) {
					this.removeCommand(editCommand);
					this.removeCommand(deleteCommand);
				} else {
					this.addCommand2(this.callCommand);
					this.addCommand2(editCommand);
					this.addCommand2(deleteCommand);
					if (Config.hasKey("FreeCalling.enable")) {
						this.addCommand2(assignTalkiNumberCommand);
					}

					// Only one of block or unblock is shown, chosen by the encrypted flag.
					if (contact.isEncrypted()) {
						this.removeCommand(blockCommand);
						this.addCommand2(unblockCommand);
					} else {
						this.removeCommand(unblockCommand);
						this.addCommand2(blockCommand);
					}
				}
			}

		}
	}

	/**
	 * Every selection-dependent command is removed first so repeated calls never leave stale
	 * commands; newInstance true means there is no selection.
	 */
	private void updateMenu(boolean newInstance) {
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
		if (App.supportsPhoneContacts()) {
			this.addCommand2(createFromPhoneCommand);
		}

		if (this.mode == 0) {
			this.addCommand2(messagesCommand);
			if (Config.hasKey("FreeCalling.enable")) {
				this.addCommand2(callsCommand);
			}

			if (!newInstance) {
				this.addCommand2(composeCommand);
				this.addCommand2(conversationCommand);
				this.addCommand2(editCommand);
				this.addCommand2(deleteCommand);
			}

			this.addCommand2(this.inviteFriendCommand);
		} else if (!newInstance) {
			this.addCommand2(selectContactCommand);
		}

	}

	public final void onShow() {
		this.updateMenu(true);
	}

	public final void onHide() {
		this.updateMenu(false);
	}

	public final void onChanged(Object object, int flags) {
	}

	public final String getTitle() {
		return Messages.get(this.mode == 0
				? "ContactListScreen.Title"
				: "ContactListScreen.Title.Select");
	}

}
