/*
 * Shows the contacts in a list that uses an ItemComparator, filters them by the search text, and
 * turns its menu commands on or off to match the selected contact. The constructor makes this
 * screen the list's model and filter, and registers the list with the contact manager so contact
 * changes reach it. Selection callbacks first call resetCommands, then adjust single commands.
 * onAction runs each command on the current selection. Delete is a two-step path: a confirm dialog
 * answers through onDialogResult, which feeds the answer back into onAction.
 */
package unnamed;

/**
 * This is a screen that provides a searchable list of contact names.
 */
public final class ContactListScreen extends SearchableList
  implements ScreenCallback, ListHandler, ItemProvider, ItemFilter, DialogListener
{

  //////////
  // Data //
  //////////

  private ObservableList list = new ObservableList( new ItemComparator() );

  ///////////
  // Stuff //
  ///////////

  private ListItem callCommand;
  private ListItem newMessageCommand;
  private ListItem inviteCommand;
  private ListItem editCommand;
  private ListItem deleteCommand;
  private ListItem blockCommand;
  private ListItem unblockCommand;
  private ListItem conversationCommand;
  private ListItem assignNumberCommand;
  private ListItem transferCreditsCommand;
  private ListItem forwardCommand;

  private ContactManager contactController;
  /**
   * Chat manager. The Conversation command sets its filter, so only messages whose name exactly
   * equals the contact's title are listed.
   */
  private MessageBox messageController;

  /**
   * The command items are looked up once by name. resetCommands and onItemSelected only toggle them.
   */
  public ContactListScreen() {
    super();
    setModel( this );
    setScreenId( "ContactListScreen" );
    newMessageCommand = getCommand( "NewMessage" );
    conversationCommand = getCommand( "Conversation" );
    callCommand = getCommand( "Call" );
    inviteCommand = getCommand( "Invite" );
    transferCreditsCommand = getCommand( "TransferCredits" );
    assignNumberCommand = getCommand( "AssignLocalNumber" );
    editCommand = getCommand( "Edit" );
    blockCommand = getCommand( "Block" );
    unblockCommand = getCommand( "Unblock" );
    deleteCommand = getCommand( "Delete" );
    forwardCommand = getCommand( "Forward" );
    messageController = Bootstrap.getChatManager();
    contactController = Bootstrap.getContactManager();
    setFilter( this );
    listener = this;
    title = "ContactListScreen.NoItems";
    // Done last, after the managers are fetched and the commands are looked up, so that contact
    // updates reach a fully built list.
    contactController.addListener( list );
  }

  public final ItemCollection getModel() {
    return list;
  }

  /////////////////
  // Actions Etc //
  /////////////////

  public final void onAction( final String command ) {
    ScreenManager manager = Bootstrap.getScreenManager();
    // This is null when nothing is selected. Every branch that uses it is for a command that
    // resetCommands(true) turns off on an empty selection; Create and Back don't use it.
    ProfileItem contact = ( ProfileItem )getSelectedItem();
    if( command == "Block" || command == "Unblock" ) {
      // Block sets the blocked flag to true and Unblock sets it to false. onItemSelected offers Block
      // only while the flag is false.
      boolean blocked = command == "Block";
      contact.setBlocked( blocked );
      contactController.updateContact( contact );
      return;
    } else if( command == "Delete" ) {
      // Nothing is deleted yet. The dialog's answer comes back as DeleteOK and reaches the branch
      // below. DeleteCancel matches no branch, so onAction does nothing with it.
      ScreenManager.showConfirm( "Confirm", LocalizedText.ofKey
        ( "Confirm.DeleteContact" ), -2, this, "Delete", null );
      return;
    } else if( command == "DeleteOK" ) {
      // The contact is read from the selection when the answer arrives, not when Delete was
      // chosen.
      contactController.deleteContact( contact );
      return;
    } else if( command == "Create" ) {
      // add contact
      manager.navigateWith( "12", new ProfileItem() );
      return;
    } else if( command == "Invite" ) {
      // Invite, NewMessage, Call and onItemActivated all pass the contact to saveIfChanged before
      // using it, because a selected contact can still be dirty (see onItemSelected).
      contactController.saveIfChanged( contact );
      Bootstrap.sendFriendInvitation( contact );
      Bootstrap.getScreenManager().navigateWith
        ( "4", Boolean.TRUE );
      return;
    } else if( command == "TransferCredits" ) {
      manager.navigateWith( "13", contact );
      return;
    } else if( command == "Edit" ) {
      manager.navigateWith( "12", contact );
      return;
    } else if( command == "Back" ) {
      manager.goBack();
      return;
    } else if( command == "NewMessage" ) {
      contactController.saveIfChanged( contact );
      // The new message is addressed to the contact's title, with the other three fields null.
      CallRecord message = ScreenManager.createMessage
        ( contact.getTitle(), null, null, null );
      Bootstrap.getScreenManager().navigateWith( "9", message );
      return;
    } else if( command == "Call" ) {
      contactController.saveIfChanged( contact );
      CallManager.callNumber( contact.getTitle(), false );
      return;
    } else if( command == "Conversation" ) {
      // show messages with this contact
      messageController.setFilter( contact.getTitle() );
      Bootstrap.getScreenManager().navigateWith
        ( "4", Boolean.TRUE );
      return;
    } else if( command == "AssignLocalNumber" ) {
      CallManager.requestLocalNumber( contact );
      return;
    } else if( command == "Forward" ) {
      // Forward does not send the contact directly: it first encodes it as a vCard message.
      CallRecord message = VCardCodec.buildVCard( contact );
      manager.navigateWith( "18", message );
      return;
    }
  }

  public final boolean matches( final String filter, final Object item ) {
    ProfileItem contact = ( ProfileItem )item;
    // item is a Contact:
    String upperFilter = filter == null ? null : filter.toUpperCase();
    String displayName = contact.getLabel();
    displayName = displayName == null ? "" : displayName.toUpperCase();
    // Null filter matches everything. The label is compared upper-cased, but the title is searched
    // as it is for the upper-cased filter. For example, filter "ab" becomes "AB" and matches label
    // "Abby", but matches a title only if the title contains "AB" literally.
    if( upperFilter != null
        && displayName.toUpperCase().indexOf( upperFilter ) == -1
        && contact.getTitle().indexOf( upperFilter ) == -1 )
    {
      // filter is not part of either title or display name
      return false;
    }
    return true;
  }

  public final void onItemSelected( final Object item ) {
    ProfileItem contact = ( ProfileItem )item;
    if( contact == null ) {
      resetCommands( true );
      return;
    }
    // resetCommands(false) sets the baseline. New message, conversation, edit, delete, invite and
    // forward are on. Call, transfer, block, unblock and assign are off. The branches below adjust
    // that baseline.
    resetCommands( false );
    // Dirty contact: Call is on, and Assign follows the FreeCalling.enable setting. New message,
    // invite and forward keep their baseline; edit, delete and conversation go off.
    if( contact.dirty ) {
      // unsaved contact
      editCommand.disable();
      deleteCommand.disable();
      conversationCommand.disable();
      assignNumberCommand
        .setEnabled( ConfigManager.getBoolean( "FreeCalling.enable" ) );
      callCommand.enable();
    } else if( contact.isHidden() || contact.isReadOnly() ) {
      // cannot be edited, deleted, invited or forwarded
      editCommand.disable();
      deleteCommand.disable();
      inviteCommand.disable();
      forwardCommand.disable();
      if( contact.isReadOnly() ) {
        callCommand.enable();
      }
    } else {
      // regular contact...
      callCommand.enable();
      editCommand.enable();
      deleteCommand.enable();
      transferCreditsCommand.enable();
      assignNumberCommand
        .setEnabled( ConfigManager.getBoolean( "FreeCalling.enable" ) );
      boolean blocked = contact.isBlocked();
      // For a regular contact exactly one of Block and Unblock is on. An unblocked contact gets
      // Block, a blocked one gets Unblock.
      blockCommand.setEnabled( !blocked );
      unblockCommand.setEnabled( blocked );
    }
  }

  private void resetCommands( final boolean empty ) {
    newMessageCommand.setEnabled( !empty );
    conversationCommand.setEnabled( !empty );
    // These five are off in both cases, so only onItemSelected can turn them on.
    callCommand.disable();
    transferCreditsCommand.disable();
    editCommand.setEnabled( !empty );
    deleteCommand.setEnabled( !empty );
    blockCommand.disable();
    unblockCommand.disable();
    assignNumberCommand.disable();
    inviteCommand.setEnabled( !empty );
    forwardCommand.setEnabled( !empty );
  }

  public final UIElement createItemView( final Object item ) {
    ContactItem contact = new ContactItem();
    // A new view is built for each item and bound to that contact.
    contact.bindContact( ( ProfileItem )item );
    return contact;
  }

  public final void onItemActivated( final Object item ) {
    ProfileItem contact = ( ProfileItem )item;
    if( contact == null ) {
      // nothing
    } else {
      contactController.saveIfChanged( contact );
      // Activating an item calls the number directly. It passes true where the Call command passes
      // false. A null item does nothing.
      CallManager.callNumber( contact.getTitle(), true );
    }
  }

  public final void onListEmpty() {
    resetCommands( true );
  }

  public final void onListNotEmpty() {
    // Only the baseline is set here; the commands that depend on the contact's state stay off
    // until onItemSelected runs.
    resetCommands( false );
  }

  /**
   * The delete confirm answers here with "DeleteOK" or "DeleteCancel".
   */
  public final void onDialogResult( final String key, final Object value ) {
    // Every dialog answer goes to onAction as a command name; value is ignored.
    onAction( key );
  }

  public final String getTitle() {
    return "ContactListScreen.Title";
  }

  ///////////////////////////////
  // Interface: ListHandler //
  ///////////////////////////////

  public final void setItem( final Object item ) {
    // The item is ignored; the call only makes sure the contacts are loaded.
    contactController.ensureLoaded();
  }
}
