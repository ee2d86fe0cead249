/*
 * Full-screen image viewer. decodeImage builds the image, may rotate it a quarter turn to match
 * the screen's orientation, and scales it to fit while keeping its aspect ratio. paintContent
 * clears to white and centres the result.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageScreen
    extends MenuBarCanvas {

    private Image image;

    public final void decodeImage(Attachment att, byte[] imageData)
        throws IOException, OutOfMemoryError {

        int screenWidth = getWidth();
        int screenHeight = getHeight();

        image = ImageUtils.createImage(imageData, att.type == 2);

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        // Rotation needs the setting on, screen and image orientations that differ, and neither
        // shape near square. Example: a 240x320 screen (ratio 7) with a 640x480 image (ratio 13)
        // rotates.
        if (ConfigManager.getBoolean("MMS.rotate.enable")
            && ((screenHeight > screenWidth) != (imageHeight > imageWidth))
            && !isNearSquare(screenWidth, screenHeight) && !isNearSquare(imageWidth, imageHeight)) {

            image = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT90);
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
        }

        // Scales down if either side is too big, and up to fit if either side is smaller.
        if ((imageWidth > screenWidth || imageHeight > screenHeight)
            || (imageWidth < screenWidth || imageHeight < screenHeight)) {

            // Cross-multiplying compares aspect ratios without division. Example: an 800x600 image
            // on a 240x320 screen gives 256000 > 144000, so the height becomes 240*600/800 = 180
            // and the image is scaled to 240x180.
            if (imageWidth * screenHeight > screenWidth * imageHeight) {
                screenHeight = screenWidth * imageHeight / imageWidth;

            } else {
                screenWidth = screenHeight * imageWidth / imageHeight;
            }
        }

        image = ImageUtils.scale(image, screenWidth, screenHeight);
        repaint();
    }

    private static boolean isNearSquare(int w, int h) {
        final int ratio;

        // The integer ratio w*10/h must fall between 9 and 11. For 100x110 the ratio is 9, which
        // counts as square. A zero height throws.
        return ((ratio = w * 10 / h) >= 9 && ratio <= 11);
    }

    public final void paintContent(GraphicsContext g) {

        int clientWidth = getWidth();
        int clientHeight = getHeight();

        g.setColor(0xffffff);
        g.fillRect(0, 0, clientWidth, clientHeight);

        if (image != null) {

            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            int x = (clientWidth - imageWidth) / 2;
            // A negative offset from an image larger than the client area crops it evenly on both
            // sides.
            int y = (clientHeight - imageHeight) / 2;

            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
