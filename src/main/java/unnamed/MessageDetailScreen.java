/*
 * Displays one message record in a read-only form and carries out the commands offered for it.
 * setItem fills the header rows and rebuilds the attachment list. It also marks an unread record
 * read, chooses what the ad section loads and enables Call and Import. The Delete, Reply, Forward,
 * Call and Import actions in onAction read the record stored by setItem, so setItem must run
 * first. onAttachment downloads a tapped attachment in a background task, then shows it on an
 * image screen whose back command returns to this same screen instance.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Shows one CallRecord passed to setItem, with sender, number, date, attachments and text. The
 * header fields are display-only, and the ad section shows the record's profile or header.
 */
public final class MessageDetailScreen extends FormScreen implements ListHandler, AttachmentListener {

    /**
     * Static, so one layout object is shared by every instance of this screen.
     */
    private static final TableLayout layout = new TableLayout(2, 2,
                                    new LayoutCell[] {new LayoutCell(0,0,10),
                                                      new LayoutCell(1,0,6)});

    /**
     * Null until the first setItem call, and replaced by each later call.
     */
    private CallRecord message;
    private TextLabel fromLabel;
    private TextBoxScreen senderField;
    private TextBoxScreen phoneField;
    private TextBoxScreen textField;
    private TextBoxScreen dateField;
    private AttachmentList attachments;
    private AdView adView;
    private UIElement adSection;
    private MessageBox controller;
    private ContactManager contacts;
    /**
     * Looked up by command name once in the constructor; setItem re-enables or disables them for
     * each record.
     */
    private ListItem callCommand;
    private ListItem importCommand;

    public MessageDetailScreen() {
        super( null, layout );
        setStyleName( "bold" );
        setScreenId( "MessageDetailScreen" );
        controller = Bootstrap.getChatManager();
        contacts = Bootstrap.getContactManager();
        adView = new AdView();
        // The element returned by addItem is kept because it is what setItem hides or shows, not
        // adView itself.
        adSection = addItem( adView );
        fromLabel = ( TextLabel )addToRow( TextLabel.createEmpty() );
        senderField = ( TextBoxScreen )addToRow( new TextBoxScreen( "", "", 100, 0 ) );
        senderField.readOnly = true;
        senderField.enabled = false;
        endRow();
        addToRow( TextLabel.createPlain( "MessageScreen.Mobile" ));
        phoneField = ( TextBoxScreen )addToRow( new TextBoxScreen( "MessageScreen.Mobile", "", 20, 3 ) );
        phoneField.readOnly = true;
        // The value returned by endRow is disabled here, while phoneField itself is only made
        // read-only.
        endRow().enabled = false;
        addToRow( TextLabel.createPlain( "MessageScreen.Date" ));
        dateField = ( TextBoxScreen )addToRow( new TextBoxScreen( "MessageScreen.Date", "", 50, 0 ) );
        dateField.readOnly = true;
        dateField.enabled = false;
        endRow();
        attachments = new AttachmentList();
        addItem( attachments );
        // Holds up to 32768 characters of message text, with actions on its content handled by a
        // UrlActionHandler.
        textField = ( TextBoxScreen )addItem( new TextBoxScreen( "MessageScreen.Text", "", 32768, 0, true ) );
        textField.readOnly = true;
        textField.actionHandler = new UrlActionHandler();
        callCommand = getCommand( "Call" );
        importCommand = getCommand( "Import" );
    }

    public void setItem( Object item ) {
        // Clears any selection left from the previously shown record before the fields are
        // refilled.
        deselect();
        // The item must be a CallRecord; anything else fails with a ClassCastException, and null
        // fails at getName.
        CallRecord record = ( CallRecord )item;
        message = record;
        // The record name doubles as the phone number and as the contact lookup key. When no
        // contact matches, contactName is null and the sender field gets null text. profile is
        // used again below for the Call command.
        String phoneNumber = record.getName();
        ProfileItem profile = contacts.findContact( phoneNumber );
        String contactName = profile != null ? profile.getLabel() : null;
        String fromTitle = record.isIncoming() ? "MessageScreen.From" : "MessageScreen.To";
        fromLabel.setText( fromTitle );
        senderField.text = contactName;
        dateField.text = TextUtil.formatDateTime( record.getTimestamp() );
        phoneField.text = phoneNumber;
        textField.text = record.getText();
        attachments.removeAllChildren();
        Attachment[] parts = record.getAttachments();
        // getAttachments may return null, which means no attachments. The list was cleared above, so old
        // entries never carry over.
        if( parts != null ) {
            attachments.addAll( parts, this, null );
        }
        MessageAd header = record.getHeader();
        // Looked up separately from profile above, by the same name, and only used to choose what
        // the ad section loads.
        ContactProfile contactProfile = contacts.getProfile( record.getName() );
        // Opening an unread record has side effects. If it has a header, a message is sent for it
        // with the byte 1, and the record is marked read through the controller.
        if( record.isUnread() ) {
            if( header != null ) {
                AdStatusSender.sendMessage( header, null, ( byte )1 );
            }
            controller.markAsRead( record );
        }
        // The ad section is hidden only when there is neither a header nor a profile. When both exist,
        // the profile is loaded instead of the header.
        adSection.setHidden( header == null && contactProfile == null );
        if( contactProfile != null ) {
            adView.loadSession( contactProfile );
        } else if( header != null ) {
            adView.loadAdRequest( header );
        }
        textField.scrollIntoView();
        // Because && binds tighter than ||, Call is enabled when no contact matches, or when the
        // contact is neither hidden nor read-only; a hidden contact disables it even if it is not
        // read-only.
        callCommand.setEnabled( profile == null || !profile.isHidden() && !profile.isReadOnly() );
        // Import is offered only for contact cards.
        importCommand.setEnabled( record.isContactCard() );
    }

    /**
     * Commands are compared with == by reference, so cmd must be the same string instance as these
     * literals; an unmatched command does nothing.
     */
    public void onAction( String cmd ) {
        ScreenManager manager = Bootstrap.getScreenManager();
        if( cmd == "Delete" ) {
            controller.deleteMessage( message );
            // Goes back once the record is deleted, since this screen no longer has a record to
            // show.
            Bootstrap.getScreenManager().goBack();
        } else if( cmd == "Reply" ) {
            // A reply is addressed to the record's name and keeps its header, but starts with no
            // text or attachments.
            manager.navigateWith( "9", ScreenManager.createMessage( message.getName(), null, null, message.getHeader() ) );
        } else if( cmd == "Forward" ) {
            // A forward keeps the text, attachments, header and card flag, but has no recipient.
            CallRecord forwardMessage = ScreenManager.createMessage( null, message.getText(), message.getAttachments(), message.getHeader() );
            forwardMessage.setContactCard( message.isContactCard() );
            manager.navigateWith( "18", forwardMessage );
        } else if( cmd == "Call" ) {
            CallManager.callNumber( message.getName(), false );
        } else if( cmd == "Import" ) {
            // Parses the record as a vCard and opens the resulting contact.
            ProfileItem contact = VCardCodec.parseVCard( message );
            manager.navigateWith( "12", contact );
        } else if( cmd == "Back" ) {
            manager.goBack();
        }
    }

    public String getTitle() {
        return "MessageScreen.Title";
    }

    public void onAttachment( AttachmentItem item ) {
        Bootstrap.runInBackground( new BackgroundTask( "PhotoScreen.Loading", true, true ) {
            private AttachmentTransfer loader;
            private Attachment attachment;
            private byte[] imageData;
            public void onCancel() {
                // Cancels the transfer that the initializer created when this task was built.
                loader.cancel();
            }
            public void execute( ProgressListener listener )
                throws AbortException, FileException
            {
                try {
                    imageData = loader.downloadAttachment( attachment, listener );
                } catch( AbortException ae ) {
                    // Rethrown unchanged, so a cancel is not turned into the error below; every
                    // other failure is logged and reported as a FileException.
                    throw ae;
                } catch( Exception exception ) {
                    Log.logException( "MessageDetail: Cannot show image", exception );
                    throw new FileException( "Error.CannotShowImage" );
                }
            }
            public void finish() throws FileException {
                Command goBackCmd = new Command( Messages.getMessage( "X.Back" ), MainCanvas.BACK, 1 );
                ImageScreen imageScreen = new ImageScreen();
                imageScreen.addCommand( goBackCmd );
                imageScreen.setCommandListener( new CommandListener() {
                    public void commandAction( Command command, Displayable displayable ) {
                        Bootstrap.getScreenManager().showScreen( MessageDetailScreen.this );
                    }
                } );
                try{
                    // Decodes the imageData stored by execute, together with the attachment it
                    // came from.
                    imageScreen.decodeImage( attachment, imageData );
                    Bootstrap.getScreenManager().show( imageScreen );
                } catch( IOException exception ) {
                    Log.logException( "MessageInput: Cannot show image", exception );
                    throw new FileException( "Error.CannotShowImage" );
                }
            }
            { // initializer
                // Runs when the anonymous task is constructed, so the transfer and the attachment
                // are fixed at the moment onAttachment is called.
                loader = Bootstrap.createAttachmentTransfer();
                attachment = item.attachment;
            }
        } );
    }

}
