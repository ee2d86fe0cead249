package unnamed;

/**
 * Lists CallRecords from items3, which messageStore fills through setListModel. Commands are
 * enabled from the list contents and the chosen record.
 */
public final class MessageListScreen extends SearchableList
                             implements ScreenCallback, ListHandler, ItemProvider, DialogListener
{
  private ObservableVector items3 = new ObservableVector();
  private ListItem openCommand;
  private ListItem replyCommand;
  private ListItem forwardCommand;
  private ListItem deleteCommand;
  private ListItem deleteAllCommand;
  private ListItem filterCommand;
  private ListItem unfilterCommand;
  private ListItem toggleImportantCommand;
  private ListItem buzzCommand;
  private ListItem sendSmsCommand;
  private ListItem importCommand;
  private MessageBox messageStore;
  private ContactManager formatter;

  public MessageListScreen() {
    setScreenId( "MessageListScreen" );
    openCommand = createCommand( "Open" );
    replyCommand = createCommand( "Reply" );
    forwardCommand = createCommand( "Forward" );
    deleteCommand = createCommand( "Delete" );
    deleteAllCommand = createCommand( "DeleteAll" );
    filterCommand = createCommand( "Filter" );
    unfilterCommand = createCommand( "UnFilter" );
    toggleImportantCommand = createCommand( "ToggleImportant" );
    buzzCommand = createCommand( "Buzz" );
    sendSmsCommand = createCommand( "SendSMS" );
    importCommand = createCommand( "Import" );
    // Stays off until updateCommands finds the list non-empty.
    openCommand.deselect();
    setModel( this );
    messageStore = Bootstrap.getChatManager();
    formatter = Bootstrap.getMessageStore();
    title = "MessagesScreen.NoItems";
    listener = this;
    messageStore.setListModel( items3 );
  }

  public ItemCollection getModel() {
    return items3;
  }

  /**
   * message is the selected row and may be null. Actions that use it rely on updateCommands
   * disabling them while the list is empty. Actions are compared by identity.
   */
  public void onAction( String action ) {
    CallRecord message = ( CallRecord )getSelectedItem();
    ScreenManager screenManager = Bootstrap.getScreenManager();
    if( action == "Open" ) {
      // Flagged records offer an import instead of opening directly.
      if( message.isFlagged() ) {
        ScreenManager.showConfirm( "Confirm", LocalizedText.ofKey( "Confirm.Import" ), -2, this, "Import", null );
      } else {
        // Outgoing records open with "9", the same id Reply uses, and others open with "10".
        String actionId = message.isOutgoing() ? "9" : "10";
        screenManager.navigateWith( actionId, message );
      }
    } else if( action == "ImportOK" || action == "Import" ) {
      ProfileItem exchangeFormat = VCardCodec.parseVCard( message );
      screenManager.navigateWith( "12", exchangeFormat );
    } else if( action == "ImportCancel" ) {
      // Declining the import still opens the record, always with "10".
      screenManager.navigateWith( "10", message );
    } else if( action == "NewMessage" ) {
      CallRecord newMessage = ScreenManager.createMessage( null, null, null, null );
      screenManager.navigateWith( "18", newMessage );
    } else if( action == "Delete" ) {
      // Records for which isRead or isMissed holds ask first, with the prompt chosen by isRead.
      // Others are deleted at once through DeleteOK.
      if( message.isRead() || message.isMissed() ) {
        LocalizedText text = LocalizedText.ofKey( message.isRead() ? "Confirm.DeleteStarred" : "Confirm.DeleteUnread" );
        ScreenManager.showConfirm( "Confirm", text, -2, this, "Delete", null );
      } else {
        onAction( "DeleteOK" );
      }
    } else if( action == "DeleteOK" ) {
      messageStore.deleteMessage( message );
    } else if( action == "DeleteAll" ) {
      ScreenManager.showConfirm( "Confirm", LocalizedText.ofKey( "Confirm.ClearMessages" ), -2, this, "DeleteAll", null );
    } else if( action == "DeleteAllOK" ) {
      // The list is refreshed only in finish, after deleteUnsentMessages has returned.
      Bootstrap.closeItem( new BackgroundTask( "MessagesScreen.Deleting", false, false ) {
        public void execute( ProgressListener listener ) {
          messageStore.deleteUnsentMessages();
        }
        public void finish() {
          refresh2();
        }
      } );
    } else if( action == "Reply" ) {
      CallRecord response = ScreenManager.createMessage( message.getName(), null, null, message.getHeader() );
      screenManager.navigateWith( "9", response );
    } else if( action == "Forward" ) {
      CallRecord forwardMessage = ScreenManager.createMessage( null, message.getDisplayName(), message.getSlots(), message.getHeader() );
      forwardMessage.setFlagged( message.isFlagged() );
      screenManager.navigateWith( "18", forwardMessage );
    } else if( action == "Filter" ) {
      // Narrows the store to the selected record's name. refresh2 then resets the selection and
      // the title.
      messageStore.setFilter( message.getName() );
      refresh2();
    } else if( action == "UnFilter" ) {
      messageStore.setFilter( ( String )null );
      refresh2();
    } else if( action == "ToggleImportant" ) {
      messageStore.toggleFlagged( message );
    } else if( action == "Back" ) {
      screenManager.goBack();
    } else if( action == "SendSMS" ) {
      messageStore.updateSmsNotifyStatus( message );
    } else if( action == "Buzz" ) {
      messageStore.sendBuzz( message );
    }
  }

  /**
   * Unfilter stays available on an empty list, so a filtered view with no rows can still be left.
   * Filter is offered only while no filter is set. Buzz and SendSMS are set in onItemSelected.
   */
  private void updateCommands() {
    String filter = messageStore.filter;
    if( items3.isEmpty() ) {
      openCommand.deselect();
      replyCommand.deselect();
      forwardCommand.deselect();
      deleteCommand.deselect();
      deleteAllCommand.deselect();
      filterCommand.deselect();
      toggleImportantCommand.deselect();
      importCommand.deselect();
      buzzCommand.deselect();
      sendSmsCommand.deselect();
    } else {
      openCommand.select();
      replyCommand.select();
      forwardCommand.select();
      deleteCommand.select();
      deleteAllCommand.select();
      filterCommand.setSelected( filter == null );
      toggleImportantCommand.select();
    }
    unfilterCommand.setSelected( filter != null );
  }

  /**
   * Moves the selection to the first row, then updates the commands and the title.
   */
  public void refresh2() {
    selectRow( 0 );
    updateCommands();
    Bootstrap.getScreenManager().setHeaderTitle( getItems() );
  }

  public UIElement createItemView( Object item ) {
    MessageRowView view = new MessageRowView( formatter );
    view.bindMessage( ( CallRecord )item );
    return view;
  }

  /**
   * A null item only disables ToggleImportant. Buzz and SendSMS need a record that is not starred,
   * synced or deleted, with direction 2, 4 or 8. Buzz also needs the record not to be hidden.
   */
  public void onItemSelected( Object item ) {
    CallRecord message = ( CallRecord )item;
    if( message == null ) {
      toggleImportantCommand.deselect();
    } else {
      toggleImportantCommand.select();
      boolean showSmsNotify = false;
      boolean showBuzz = false;
      byte messageType = message.direction;
      if( !message.isStarred() && !message.isSynced() ) {
        if( messageType == 2 || messageType == 4 || messageType == 8 ) {
          if( !message.isDeleted() ) {
            showSmsNotify = true;
            showBuzz = !message.isHidden();
          }
        }
      }
      buzzCommand.setSelected( showBuzz );
      sendSmsCommand.setSelected( showSmsNotify );
      importCommand.setSelected( message.isFlagged() );
    }
  }

  /**
   * Confirm answers (ImportOK, DeleteOK, DeleteAllOK ...) come back as actions.
   */
  public void onDialogResult( String key, Object value ) {
    onAction( key );
  }

  public void onListEmpty() {
    updateCommands();
  }

  public void onListNotEmpty() {
    updateCommands();
  }

  /**
   * Plain title without a filter. Otherwise the title names the filtered conversation by its
   * display name.
   */
  public LocalizedText getItems() {
    String conversation = messageStore.filter;
    if( conversation == null ) {
      return LocalizedText.ofKey( "MessagesScreen.Title" );
    }
    String userName = formatter.getDisplayName( conversation );
    return LocalizedText.ofKeyWithArgs( "MessagesScreen.Title.Conversation", new Object[] { userName } );
  }

  /**
   * Only Boolean.TRUE refreshes. Null or false does nothing, and any other type fails the cast.
   */
  public void setItem( Object item ) {
    Boolean refresh = ( Boolean )item;
    if( refresh != null && refresh.booleanValue() ) {
      refresh2();
    }
  }

}
