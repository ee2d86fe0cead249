/*
 * A form for sending credits to a contact. setItem fills the recipient's name and number from a
 * ProfileItem and locks both fields, leaving only the credit choice editable. setItem must run
 * before Send, which reads transferTarget. Send shows the message list, then builds a
 * ServerRequest holding the number and the chosen credits and passes it to Bootstrap.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.TextField;

public final class TransferCreditsScreen extends FormScreen implements ListHandler {

  private static final TableLayout layout = new TableLayout( 2, 2,
                                  new LayoutCell[] { new LayoutCell( 0, 0, 10 ),
                                                     new LayoutCell( 1, 0, 6 ) } );

  private TextBoxScreen toField;
  private TextBoxScreen mobileField;
  private ChoiceField creditsField;
  private ProfileItem transferTarget;

  public TransferCreditsScreen() {
    super( null, layout );
    setStyleName( "bold" );
    setScreenId( "TransferCreditsScreen" );
    addToRow( TextLabel.createPlain( "TransferCreditsScreen.To" ) );
    toField = ( TextBoxScreen )addToRow( new TextBoxScreen( "TransferCreditsScreen.To", "", 100, 0 ) );
    endRow();
    addToRow( TextLabel.createPlain( "TransferCreditsScreen.Mobile" ) );
    mobileField = ( TextBoxScreen )addToRow( new TextBoxScreen( "TransferCreditsScreen.Mobile", "", 20, TextField.PHONENUMBER ) );
    endRow();
    addToRow( TextLabel.createPlain( "TransferCreditsScreen.Credits" ) );
    creditsField = ( ChoiceField )addToRow( new ChoiceField( "TransferCreditsScreen.Credits", "Credits" ) );
    endRow();
  }

  public void setItem( Object item ) {
    ProfileItem entry = ( ProfileItem )item;
    transferTarget = entry;
    toField.text = entry.getLabel();
    toField.readOnly = true;
    toField.enabled = false;
    mobileField.text = entry.getTitle();
    mobileField.readOnly = true;
    mobileField.enabled = false;
    creditsField.scrollIntoView();
  }

  public void onAction( String cmd ) {
    ScreenManager manager = Bootstrap.getScreenManager();
    if( cmd == "Send" ) {
      manager.showMessageList( true );
      Hashtable serverData = new Hashtable();
      // The recipient is identified by the entry's title, the same value shown in the mobile
      // field.
      serverData.put( "to", transferTarget.getTitle() );
      serverData.put( "credits", creditsField.text );
      ServerRequest creditTransfer = new ServerRequest();
      creditTransfer.add( 6, serverData );
      Bootstrap.sendRequest( creditTransfer );
    } else {
      manager.goBack();
    }
  }

  public String getTitle() {
    return "TransferCreditsScreen.Title";
  }

}
