package unnamed;

/**
 * This is a screen that provides contact selection.
 */
public final class SelectContactScreen extends SearchableList
  implements ScreenCallback,
             ListHandler,
             ItemProvider,
             ItemFilter
{

  //////////
  // Data //
  //////////

  private ObservableList list = new ObservableList( new ItemComparator() );

  ///////////
  // Stuff //
  ///////////

  private ListItem selectCommand;

  private ContactManager contactController;

  public SelectContactScreen() {
    super();
    setModel( this );
    setScreenId( "SelectContactListScreen" );
    selectCommand = getCommand( "SelectContact" );
    contactController = Bootstrap.getContactManager();
    setFilter( this );
    listener = this;
    title = "ContactListScreen.NoItems";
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
    ProfileItem contact = ( ProfileItem )getSelectedItem();
    // Commands are compared by reference, so they must be the same string literals.
    if( command == "SelectContact" ) {
      manager.popScreen();
      // When a message is waiting for a contact, the contact's title becomes its name and the
      // compose screen opens. Without one, the contact goes to requestLocalNumber.
      if( selectedMessage != null ) {
        Bootstrap.getContactManager().saveIfChanged( contact );
        selectedMessage.setName( contact.getTitle() );
        Bootstrap.getScreenManager()
          .navigateWith( "9", selectedMessage );
        return;
      }
      CallManager.requestLocalNumber( contact );
      return;
    } else if( command == "Create" ) {
      // add contact
      manager.navigateWith( "12", new ProfileItem() );
      return;
    }
    manager.goBack();
  }

  /**
   * A null filter matches every contact. The label is compared in upper case, but the title is not
   * uppercased, so it matches only where it already contains the uppercased filter.
   */
  public final boolean matches( final String filter, final Object item ) {
    ProfileItem contact = ( ProfileItem )item;
    // item is a Contact:
    String upperFilter = filter == null ? null : filter.toUpperCase();
    String displayName = contact.getLabel();
    displayName = displayName == null ? "" : displayName.toUpperCase();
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
    // Any non-null item enables the select command.
    updateSelectCommand( item == null );
  }

  private void updateSelectCommand( final boolean empty ) {
    selectCommand.setEnabled( !empty );
  }

  public final UIElement createItemView( final Object item ) {
    ContactItem contact = new ContactItem();
    contact.bindContact( ( ProfileItem )item );
    return contact;
  }

  public final void onListEmpty() {
    updateSelectCommand( true );
  }

  public final void onListNotEmpty() {
    updateSelectCommand( false );
  }

  public final String getTitle() {
    return "ContactListScreen.Title.Select";
  }

  ///////////////////////////////
  // Interface: ListHandler //
  ///////////////////////////////

  // message that receives the selected contact, if any
  private CallRecord selectedMessage = null;

  /**
   * A null item means no message is pending, which leads onAction to requestLocalNumber.
   */
  public final void setItem( final Object item ) {
    contactController.ensureLoaded();
    selectedMessage = ( CallRecord )item;
  }
}
