/*
 * Presents the message store's records as a searchable list and routes the list's commands. The
 * constructor makes this object its own model and listener, and hands the messages vector to
 * messageBox, which fills it; createItemView builds a row view for each record. Commands are
 * enabled in two places: updateCommands reacts to whether the list has rows and whether a filter
 * is set, and onItemSelected reacts to the chosen record. Confirm dialogs answer through
 * onDialogResult, which re-enters onAction with the dialog's key.
 */
package unnamed;

/**
 * Lists CallRecords from messages, which messageBox fills through setListModel. Commands are
 * enabled from the list contents and the chosen record.
 */
public final class MessageListScreen extends SearchableList
                             implements ScreenCallback, ListHandler, ItemProvider, DialogListener
{
  /**
   * The same vector is given to messageBox and returned by getModel, so the store's changes reach
   * the list directly.
   */
  private ObservableVector messages = new ObservableVector();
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
  private MessageBox messageBox;
  private ContactManager contacts;

  public MessageListScreen() {
    setScreenId( "MessageListScreen" );
    openCommand = getCommand( "Open" );
    replyCommand = getCommand( "Reply" );
    forwardCommand = getCommand( "Forward" );
    deleteCommand = getCommand( "Delete" );
    deleteAllCommand = getCommand( "DeleteAll" );
    filterCommand = getCommand( "Filter" );
    unfilterCommand = getCommand( "UnFilter" );
    toggleImportantCommand = getCommand( "ToggleImportant" );
    buzzCommand = getCommand( "Buzz" );
    sendSmsCommand = getCommand( "SendSMS" );
    importCommand = getCommand( "Import" );
    // Open stays disabled until updateCommands sees rows in the list.
    openCommand.disable();
    setModel( this );
    messageBox = Bootstrap.getChatManager();
    contacts = Bootstrap.getContactManager();
    title = "MessagesScreen.NoItems";
    listener = this;
    messageBox.setListModel( messages );
  }

  public ItemCollection getModel() {
    return messages;
  }

  public void onAction( String action ) {
    // Null when nothing is selected; every branch except NewMessage, DeleteAll, DeleteAllOK,
    // UnFilter and Back dereferences it, so those branches rely on their commands being disabled
    // on an empty list.
    CallRecord message = ( CallRecord )getSelectedItem();
    ScreenManager screenManager = Bootstrap.getScreenManager();
    if( action == "Open" ) {
      // Contact cards offer an import instead of opening directly.
      if( message.isContactCard() ) {
        ScreenManager.showConfirm( "Confirm", LocalizedText.ofKey( "Confirm.Import" ), -2, this, "Import", null );
      } else {
        // Outgoing records open with action id 9, all others with id 10.
        String actionId = message.isOutgoing() ? "9" : "10";
        screenManager.navigateWith( actionId, message );
      }
    } else if( action == "ImportOK" || action == "Import" ) {
      // Reached both from the Import menu command and from confirming the import prompt.
      ProfileItem contact = VCardCodec.parseVCard( message );
      screenManager.navigateWith( "12", contact );
    } else if( action == "ImportCancel" ) {
      // Declining the import opens the record with id 10, whatever its direction.
      screenManager.navigateWith( "10", message );
    } else if( action == "NewMessage" ) {
      CallRecord newMessage = ScreenManager.createMessage( null, null, null, null );
      screenManager.navigateWith( "18", newMessage );
    } else if( action == "Delete" ) {
      // Records for which isImportant or isUnread holds ask first, with the prompt chosen by isImportant.
      // Others are deleted at once through DeleteOK.
      if( message.isImportant() || message.isUnread() ) {
        LocalizedText text = LocalizedText.ofKey( message.isImportant() ? "Confirm.DeleteStarred" : "Confirm.DeleteUnread" );
        ScreenManager.showConfirm( "Confirm", text, -2, this, "Delete", null );
      } else {
        // Re-enters onAction so the immediate delete uses the same path as a confirmed one.
        onAction( "DeleteOK" );
      }
    } else if( action == "DeleteOK" ) {
      messageBox.deleteMessage( message );
    } else if( action == "DeleteAll" ) {
      ScreenManager.showConfirm( "Confirm", LocalizedText.ofKey( "Confirm.ClearMessages" ), -2, this, "DeleteAll", null );
    } else if( action == "DeleteAllOK" ) {
      // The bulk delete runs in a background task; finish then resets the selection, commands and
      // title.
      Bootstrap.runInBackground( new BackgroundTask( "MessagesScreen.Deleting", false, false ) {
        public void execute( ProgressListener listener ) {
          messageBox.deleteUnsentMessages();
        }
        public void finish() {
          resetView();
        }
      } );
    } else if( action == "Reply" ) {
      CallRecord response = ScreenManager.createMessage( message.getName(), null, null, message.getHeader() );
      screenManager.navigateWith( "9", response );
    } else if( action == "Forward" ) {
      CallRecord forwardMessage = ScreenManager.createMessage( null, message.getText(), message.getAttachments(), message.getHeader() );
      forwardMessage.setContactCard( message.isContactCard() );
      screenManager.navigateWith( "18", forwardMessage );
    } else if( action == "Filter" ) {
      // Narrows the store to the selected record's name. resetView then resets the selection and
      // the title.
      messageBox.setFilter( message.getName() );
      resetView();
    } else if( action == "UnFilter" ) {
      // The cast picks the setFilter overload that takes a String.
      messageBox.setFilter( ( String )null );
      resetView();
    } else if( action == "ToggleImportant" ) {
      messageBox.toggleImportant( message );
    } else if( action == "Back" ) {
      screenManager.goBack();
    } else if( action == "SendSMS" ) {
      messageBox.updateSmsNotifyStatus( message );
    } else if( action == "Buzz" ) {
      messageBox.sendBuzz( message );
    }
  }

  /**
   * Unfilter stays available on an empty list, so a filtered view with no rows can still be left.
   * Filter is offered only while no filter is set. Buzz and SendSMS are set in onItemSelected.
   */
  private void updateCommands() {
    // Read once, so both the Filter and UnFilter settings below use the same value.
    String filter = messageBox.filter;
    if( messages.isEmpty() ) {
      openCommand.disable();
      replyCommand.disable();
      forwardCommand.disable();
      deleteCommand.disable();
      deleteAllCommand.disable();
      filterCommand.disable();
      toggleImportantCommand.disable();
      importCommand.disable();
      buzzCommand.disable();
      sendSmsCommand.disable();
    } else {
      openCommand.enable();
      replyCommand.enable();
      forwardCommand.enable();
      deleteCommand.enable();
      deleteAllCommand.enable();
      // With no filter set, Filter is enabled and UnFilter disabled; once a filter is set, this is
      // reversed. Import is left alone here and only set in onItemSelected.
      filterCommand.setEnabled( filter == null );
      toggleImportantCommand.enable();
    }
    unfilterCommand.setEnabled( filter != null );
  }

  public void resetView() {
    // Selects the first row before the commands and the header title are updated.
    selectRow( 0 );
    updateCommands();
    Bootstrap.getScreenManager().setHeaderTitle( getHeaderTitle() );
  }

  public UIElement createItemView( Object item ) {
    // A new view is built for each item, with the contact manager passed in so the row can look up
    // names.
    MessageRowView view = new MessageRowView( contacts );
    view.bindMessage( ( CallRecord )item );
    return view;
  }

  /**
   * A null item only disables ToggleImportant. Buzz and SendSMS need a record that is not starred,
   * synced or a buzz, with status 2, 4 or 8. Buzz also needs the record not to be sent as SMS.
   */
  public void onItemSelected( Object item ) {
    CallRecord message = ( CallRecord )item;
    if( message == null ) {
      toggleImportantCommand.disable();
    } else {
      toggleImportantCommand.enable();
      boolean showSmsNotify = false;
      boolean showBuzz = false;
      // For example, a record with status 4 that is not starred, synced or a buzz but was sent as
      // SMS enables SendSMS and disables Buzz.
      byte status = message.status;
      if( !message.isStarred() && !message.isSynced() ) {
        if( status == 2 || status == 4 || status == 8 ) {
          if( !message.isBuzz() ) {
            showSmsNotify = true;
            showBuzz = !message.isSentAsSms();
          }
        }
      }
      buzzCommand.setEnabled( showBuzz );
      sendSmsCommand.setEnabled( showSmsNotify );
      importCommand.setEnabled( message.isContactCard() );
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

  public LocalizedText getHeaderTitle() {
    String conversation = messageBox.filter;
    // With no filter the plain title is used; otherwise the filter value is resolved to a display
    // name for the conversation title.
    if( conversation == null ) {
      return LocalizedText.ofKey( "MessagesScreen.Title" );
    }
    String userName = contacts.getDisplayName( conversation );
    return LocalizedText.ofKeyWithArgs( "MessagesScreen.Title.Conversation", new Object[] { userName } );
  }

  public void setItem( Object item ) {
    // The item must be a Boolean or null; only TRUE resets the view, and null or FALSE leave it as
    // it is.
    Boolean refresh = ( Boolean )item;
    if( refresh != null && refresh.booleanValue() ) {
      resetView();
    }
  }

}
