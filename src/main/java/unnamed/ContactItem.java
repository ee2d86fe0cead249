/*
 * A list row that shows a contact on two rows: avatar and name on top, title and a trailing icon
 * below, placed by one shared static layout. bindContact fills both labels and picks the avatar.
 * For read-only contacts it prefers an image from the stored profile, and otherwise it uses a
 * cached icon chosen by the contact's flags.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ContactItem extends CompositeComponent {

  private ImageItem avatar;
  private TextLabel nameLabel;
  private TextLabel subtitleLabel;
  private ImageItem trailingIcon;

  public ContactItem() {
    super();
    layout = defaultLayout;
    setStyleName( "plain" );
    avatar = new ImageItem();
    nameLabel = TextLabel.createBlank();
    subtitleLabel = TextLabel.createBlank();
    trailingIcon = new ImageItem();
    // Two groups of two elements each, the same shape as defaultLayout with its two FlexLayouts of
    // two LayoutCells.
    addGroup( new UIElement[]{ avatar, nameLabel } );
    addGroup( new UIElement[]{ subtitleLabel, trailingIcon } );
  }

  public final void bindContact( final ProfileItem contact ) {
    nameLabel.setLiteral( contact.getLabel() );
    Image contactImage = null;
    if( contact.isReadOnly() ) {
      // The profile is looked up by the contact's title, the same text that bindContact puts in
      // the subtitle.
      final ContactProfile profile = Bootstrap.getContactManager().getProfile( contact.getTitle() );
      if( profile != null ) {
        final Attachment attachment = profile.avatar;
        final byte[] imageData = attachment.data;
        // Only a type 1 attachment with non-empty data is decoded; anything else leaves
        // contactImage null, so the icon fallback below runs.
        if( attachment.type == 1 && imageData != null && imageData.length > 0 ) {
          contactImage = Image.createImage( imageData, 0, imageData.length );
        }
      }
    }
    if( contactImage == null ) {
      // The first true condition picks the icon: dirty, then hidden or read-only, then blocked,
      // otherwise the last.
      contactImage 
        = ImageCache.getImage( contact.dirty
                               ? "/contact/phone.png"
                               : contact.isHidden() || contact.isReadOnly()
                                 ? "/contact/bot.png"
                                 : contact.isBlocked()
                                   ? "/contact/block.png"
                                   : "/contact/allow.png" );
    }
    avatar.image = contactImage;
    subtitleLabel.setLiteral( contact.getTitle() );
  }

  /**
   * Static, so every ContactItem shares this one layout object.
   */
  private final static VerticalLayout defaultLayout
    = new VerticalLayout( 0, 1,
            new FlexLayout[]{
              new FlexLayout( 2, 0, new LayoutCell[]{
                new LayoutCell( 0, 0, 6 ),
                new LayoutCell( 1, 0, 6 ),
              } ),
              new FlexLayout( 2, 0, new LayoutCell[]{
                new LayoutCell( 1, 0, 6 ),
                new LayoutCell( 0, 0, 10 ),
              } ),
            } );
}
