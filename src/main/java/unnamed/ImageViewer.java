/*
 * Canvas that shows one photo, drawn centred on a white background. The photo is optionally turned
 * a quarter turn to match the screen's orientation, then scaled to fit the screen less a one-pixel
 * margin per side. loadPhoto downloads the bytes through the transfer and hands them to showPhoto.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A viewer for photos.
 */
public final class ImageViewer extends Canvas {

    private Image photo;

    public ImageViewer() {
    }

    public final void loadPhoto(AttachmentTransfer loader, Attachment content,
            ProgressListener listener) throws IOException, OutOfMemoryError,
            FileException, AbortException {
        byte[] data = loader.downloadAttachment(content, listener);
        showPhoto(content, data);
    }

    public final void showPhoto(Attachment content, byte[] data)
            throws IOException, OutOfMemoryError {
        int screenWidth = getWidth() - 2;
        int screenHeight = getHeight() - 2;

        photo = ImageUtils.createImage(data, content.type == 2);
        int w = photo.getWidth();
        int h = photo.getHeight();

        // When enabled in config, rotates only when the orientations differ and neither the screen
        // nor the image is near square.
        if (ConfigManager.getBoolean("MMS.rotate.enable")) {
            // Rotate in case of orientation difference
            if ((screenHeight > screenWidth)
                    != (h > w)
                    && !isAspectNear(screenWidth, screenHeight)
                    && !isAspectNear(w, h)) {
                photo = Image.createImage(photo, 0, 0, photo.getWidth(),
                        photo.getHeight(), Sprite.TRANS_ROT90);
                w = photo.getWidth();
                h = photo.getHeight();
            }
        }

        // Fit the image into the screen
        if (w > screenWidth || h > screenHeight
                || (w < screenWidth || h < screenHeight)) {
            // Keeps the aspect ratio by cross-multiplying to find which side limits the fit.
            // Example: a 238 by 318 screen and a 640 by 480 image give 203520 > 114240, so the
            // height becomes 238*480/640 = 178.
            if (w * screenHeight > h * screenWidth) {
                screenHeight = (screenWidth * h) / w;
            } else {
                screenWidth = (screenHeight * w) / h;
            }
        }
        photo = ImageUtils.scale(photo, screenWidth, screenHeight);
        repaint();
    }

    private static boolean isAspectNear(int w, int h) {
        // Computes the ratio in tenths with integer division, so 9 to 11 means roughly 0.9 to 1.1.
        // For example, 100 by 105 gives 9 and counts as near square, while 240 by 320 gives 7.
        int ratio = (10 * w) / h;
        return ratio >= 9 && ratio <= 11;
    }

    public final void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();

        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);

        if (photo != null) {
            int imageWidth = photo.getWidth();
            int imageHeight = photo.getHeight();
            g.drawImage(photo, (width - imageWidth) / 2, (height - imageHeight) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }
    }
}
