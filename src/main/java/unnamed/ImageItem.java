/*
 * UI element that shows one optional LCDUI Image. It is sized either to the image or to the space
 * it is given, and the image is drawn at the top edge, placed left, right or centred.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends UIElement
{
    public int alignment;
    public Image image;

    public ImageItem()
    {
        this(null);
    }

    public ImageItem(Image image)
    {
        super(false);
        this.alignment = Graphics.LEFT;
        this.image = image;
    }

    public final void setAlignment(int alignment)
    {
        this.alignment = alignment;
    }

    /**
     * Mode 0 takes the image's own size, or 0 when there is no image; any other mode takes the
     * offered dimension.
     */
    public final void setBounds(int widthMode, int width, int heightMode, int height)
    {
        if(this.image != null)
        {
            int iH = this.image.getHeight();
            int iW = this.image.getWidth();
            this.setSize(widthMode == 0 ? iW : width, heightMode == 0 ? iH : height);
        } else
        {
            this.setSize(widthMode == 0 ? 0 : width, heightMode == 0 ? 0 : height);
        }
    }

    /**
     * Any alignment other than LEFT or RIGHT draws the image centred. The x coordinate pairs with
     * the anchor: for example, RIGHT puts the image's right edge at width.
     */
    public final void paintContent(GraphicsContext g, int width, int height)
    {
        if(this.image != null)
        {
            if(this.alignment == Graphics.LEFT)
            {
                g.drawImage(this.image, 0, 0, Graphics.LEFT | Graphics.TOP);
            } else
            if(this.alignment == Graphics.RIGHT)
            {
                g.drawImage(this.image, width, 0, Graphics.RIGHT | Graphics.TOP);
            } else
            {
                g.drawImage(this.image, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }
}
