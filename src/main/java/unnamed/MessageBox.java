package unnamed;

import java.util.Vector;

/**
 * Keeps all call records in memory, newest first, mirrors them into the record store and feeds the
 * filtered list model. setListModel must be called before any other method, because listModel is
 * used without a null check.
 */
public final class MessageBox {
  public Vector messages = new Vector();

  private RecordStoreManager store;

  // output:
  private ObservableVector listModel;

  public MessageBox( RecordStoreManager store ) throws WrappedException {
    this.store = store;
    CallRecord tmpl = new CallRecord();
    StorableRecord[] recs = store.getAllRecords( tmpl );
    for( int i = 0; recs != null && i < recs.length; ++i ) {
      CallRecord rec = ( CallRecord )recs[ i ];
      // Inserting each record at index 0 reverses the store's order. A null result from the store
      // leaves the box empty.
      messages.insertElementAt( rec, 0 );
    }
  }

  /**
   * Rebuilds the new model from every message, with no filter.
   */
  public final void setListModel( ObservableVector listModel ) {
    this.listModel = listModel;
    setFilter( null );
  }


  // Filter Related Stuff ////////////////////////////////////////////////

  public String filter = null;

  /**
   * A null filter matches everything. Otherwise the name must equal the filter exactly, case
   * included.
   */
  private boolean matchesFilter( CallRecord msg ) {
    if( filter != null && !filter.equals( msg.getName() ) ) {
      return false;
    }
    return true;
  }

  public final void setFilter( String filter ) {
    this.filter = filter;
    // Notifications stay off during the rebuild, so listeners get one fireChanged instead of one
    // per element.
    listModel.setNotifying( false );
    listModel.removeAllElements();
    int count = messages.size();
    for( int i = 0; i < count; i++ ) {
      CallRecord msg = ( CallRecord )messages.elementAt( i );
      if( matchesFilter( msg ) ) {
        listModel.addElement( msg );
      }
    }
    listModel.setNotifying( true );
    listModel.fireChanged();
  }

  // CRUD Operations /////////////////////////////////////////////////////

  public final boolean saveMessage( final CallRecord msg,
                                    final boolean sending )
  {
    // True only when the message was newly put into the list model. A message already shown only
    // triggers a refresh. The store write happens even for known messages, and the list update
    // runs even if that write failed.
    boolean added = false;
    try {
      if( !messages.contains( msg ) ) {
        messages.insertElementAt( msg, 0 );
      }
      if( sending ) {
        msg.status = 1;
      }
      store.addRecord( msg );
    } catch( WrappedException wrex ) {
      Log.logException( "error saving message", wrex );
    }
    if( matchesFilter( msg ) ) {
      if( listModel.indexOf( msg ) == -1 ) {
        listModel.insertElementAt( msg, 0 );
        added = true;
      } else {
        listModel.fireChanged();
      }
    }
    return added;
  }

  public final void deleteMessage( final CallRecord msg ) {
    try {
      sendStatusRecord( msg, ( byte )2 );
      messages.removeElement( msg );
      store.removeRecord( msg );
    } catch( WrappedException wrex ) {
      Log.logException( "error deleting message", wrex );
    }
    int index = listModel.indexOf( msg );
    if( index >= 0 ) {
      listModel.removeElementAt( index );
      // Deleting the last entry of a filtered view clears the filter, so the list falls back to
      // all messages rather than staying empty.
      if( filter != null && listModel.isEmpty() ) {
        setFilter( null );
      }
    }
  }

  private static void sendStatusRecord( final CallRecord msg,
                                        final byte status )
  {
    // outgoing and starred messages send no status update
    if( !msg.isOutgoing() && !msg.isStarred() ) {
      UpdateStatusMessage record = new UpdateStatusMessage();
      record.type = status;
      // The status carries the server's id of the text: an incoming message's corrId, or the id
      // of one the user sent. acknowledged is true only for incoming messages.
      record.acknowledged = msg.isIncoming();
      record.corrId = msg.isIncoming() ? msg.entry.corrId : msg.entry.id;
      Bootstrap.sendMessage( record );
    }
  }

  /**
   * Indicate that a message has been read.
   */
  public final void markAsRead( final CallRecord msg ) {
    // Only unread messages change here. Others get no status, no store write and no refresh.
    if( msg.isUnread() ) {
      msg.status = -2;
      sendStatusRecord( msg, ( byte )1 );
      try {
        store.addRecord( msg );
      } catch( WrappedException ex ) {
        Log.logException( "Unable to mark message as read", ex );
      }
      listModel.fireChanged();
    }
  }

  /**
   * Toggles the important flag of a message.
   */
  public final void toggleImportant( final CallRecord msg ) {
    try {
      // The status code depends on the old state: 4 when it was important, 3 when it was not. The
      // flag is flipped only after the status is sent.
      boolean wasImportant = msg.isImportant();
      sendStatusRecord
        ( msg, wasImportant
               ? ( byte )4
               : ( byte )3 );
      msg.setImportant( !wasImportant );
      store.addRecord( msg );
    } catch( WrappedException ex ) {
      Log.logException( "Unable to mark message as read", ex );
    }
    listModel.fireChanged();
  }

  /**
   * Stores a new message unless it is already known.
   */
  public final void addOutgoing( final TextMessage msg ) {
    CallRecord rec = new CallRecord( msg );
    rec.status = -1;
    try {
      // A record that is already stored returns early, so it is neither listed nor passed to the
      // screen manager.
      if( store.getRecord( rec ) != null ) {
        return;
      }
      store.addRecord( rec );
      messages.insertElementAt( rec, 0 );
    } catch( WrappedException wrex ) {
      Log.logException( "error saving new message", wrex );
    }
    if( matchesFilter( rec ) ) {
      listModel.insertElementAt( rec, 0 );
    }
    Bootstrap.getScreenManager().onIncomingMessage( rec );
  }

  /**
   * Handles status updates for outgoing messages
   */
  public final void updateOutboundStatus( final long corrId,
                                          final int cost,
                                          final int smsCount )
  {
    CallRecord match = new CallRecord( true, corrId );
    try {
      // Looks the record up by corrId through a template. An unknown corrId is ignored.
      CallRecord msg = ( CallRecord )store.getRecord( match );
      if( msg == null ) {
        return;
      }
      msg.smsCount = smsCount;
      msg.cost = cost;
      msg.setSentAsSms( true );
      store.addRecord( msg );
      listModel.fireChanged();
    } catch( WrappedException wrex ) {
      Log.logException( "error updating outbound message status", wrex );
    }
  }

  /**
   * Handles status updates for outgoing messages
   */
  public final void applyStatusUpdate( final DeliveryStatusMessage state ) {
    CallRecord match = new CallRecord( true, state.corrId );
    try {
      CallRecord msg = ( CallRecord )store.getRecord( match );
      if( msg == null ) {
        return;
      }
      // The record's status takes the received value and is stored again.
      msg.status = state.value;
      store.addRecord( msg );
      listModel.fireChanged();
    } catch( WrappedException wrex ) {
      Log.logException( "error updating outbound message status", wrex );
    }
  }

  /////////// Special Message Types / Relations with other modules//////////

  public final void sendBuzz( final CallRecord msg ) {
    // The buzz text combines the contact's display name and the user's name. The buzz is saved
    // locally as a manual message before its payload is sent.
    String name = Bootstrap.getContactManager().getDisplayName( msg.getName() );
    String userName = Bootstrap.getPreferences().userName;
    String desc = Messages.formatMessage( "Buzz", new Object[] {
      name, userName
    } );
    CallRecord buzz = new CallRecord
      ( false, MidletHolder.getIdSource().nextId() );
    buzz.setName( msg.getName() );
    buzz.setText( desc );
    buzz.setBuzz( true );
    buzz.setSentAsSms( true );
    buzz.smsCount = 1;
    saveMessage( buzz, true );
    Bootstrap.sendMessage( buzz.entry );
  }

  /**
   * Sends the message as an SMS notification and updates its status.
   */
  public final void updateSmsNotifyStatus( final CallRecord msg ) {
    try {
      String message = msg.getText();
      Attachment[] attachments = msg.getAttachments();
      TextMessage sms = new TextMessage();
      sms.setFlag( ( short )32, true );
      sms.setFlag( ( short )256, msg.isSpecial() );
      sms.name = msg.getName();
      sms.text = message;
      sms.attachments = attachments;
      // The SMS refers to the text it repeats, so its cost and status come back to this row.
      sms.corrId = msg.entry.id;
      msg.setSentAsSms( true );
      msg.status = 1;
      // Attachments plus 140-character text segments, with (len + 140) / 140 equal to len / 140 +
      // 1. For example, 0 or 139 chars give 1 segment, 140 give 2 and 280 give 3. A null text
      // counts as 1.
      msg.smsCount = attachments.length
        + ( message == null ? 1 : ( message.length() + 140 ) / 140 );
      store.addRecord( msg );
      Bootstrap.sendMessage( sms );
    } catch( WrappedException wrex ) {
      Log.logException( "error updating outbound sms notify status", wrex );
    }
    listModel.fireChanged();
  }

  /**
   * Only entries in the current, possibly filtered, list model are candidates. The model is not
   * changed inside the loop, so count stays valid. setFilter(null) then rebuilds it from the
   * remaining messages.
   */
  public final void deleteUnsentMessages() {
    int count = listModel.size();
    for( int i = 0; i < count; i++ ) {
      CallRecord msg = ( CallRecord )listModel.elementAt( i );
      if( !msg.isImportant() && !msg.isUnread() && !msg.isOutgoing() ) {
        try {
          sendStatusRecord( msg, ( byte )2 );
          messages.removeElement( msg );
          store.removeRecord( msg );
        } catch( WrappedException wrex ) {
          Log.logException( "error deleting message", wrex );
        }
      }
    }
    setFilter( null );
  }

  /**
   * Counts unread records in the list model, so under a filter only that contact's messages count.
   */
  public final int countUnread() {
    int count = 0;
    int size = listModel.size();
    for( int i = 0; i < size; i++ ) {
      CallRecord rec = ( CallRecord )listModel.elementAt( i );
      if( rec.isUnread() ) {
        count++;
      }
    }
    return count;
  }

  /**
   * Replaces all stored messages with the given list.
   */
  public final void loadMessages( final MessageList list ) {
    try {
      // clear messages from memory and db
      messages.removeAllElements();
      store.clearStore( new CallRecord() );
    } catch( WrappedException wrex ) {
      Log.logException( "error removing messages", wrex );
    }
    int count = list.size();
    for( int i = 0; i < count; i++ ) {
      // Each record is inserted at index 0, so messages ends up in reverse list order. A record
      // whose store write fails is not kept in memory.
      byte status = list.getStatus( i );
      TextMessage msg = list.getMessage( i );
      CallRecord rec = new CallRecord( msg );
      rec.status = status;
      try {
        store.addRecord( rec );
        messages.insertElementAt( rec, 0 );
      } catch( WrappedException wrex ) {
        Log.logException( "error saving message", wrex );
      }
    }
    setFilter( null );
    Bootstrap.getScreenManager().resetNavigation( "14" );
  }
}
