/*
 * Builds a row holding an image item and then a text item, arranged by one shared box layout;
 * bindContact fills the text and image from a contact.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ContactRow extends ComponentContainer {
    /**
     * Static, so every row uses the same layout instance.
     */
    private static final BoxLayout DEFAULT_LAYOUT = new BoxLayout(2, 2, new LayoutCell[]{new LayoutCell(0, 0, 6), new LayoutCell(1, 0, 6)});
    private ImageItem imageView;
    private TextItem nameView;

    public ContactRow() {
        this.layout = DEFAULT_LAYOUT;
        setStyleName("plain");
        this.imageView = new ImageItem();
        this.nameView = new TextItem();
        add(this.imageView);
        add(this.nameView);
    }

    public final void bindContact(Contact2 contact) {
        this.nameView.setText(contact.firstField);
        // The icon is the same fixed resource for every contact; only the name varies.
        Image icon = ImageCache.load("/contact/phone.png");
        this.imageView.image = icon;
    }
}
