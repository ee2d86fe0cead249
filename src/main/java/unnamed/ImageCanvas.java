package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageCanvas extends CustomMenuCanvas {
   // private members
   private Image image;

   // operations
   public final void loadAndShow(AttachmentTransfer loader, Attachment part, ProgressListener listener) throws IOException, OutOfMemoryError, FileException, AbortException {
      showImage(part, loader.downloadAttachment(part, listener));
   }

   public final void showImage(Attachment part, byte[] data) throws IOException, OutOfMemoryError  {
      int w;
      int h;
      int vw = getWidth();
      int vh = getHeight();
      image = ImageUtils.createImage(data, (part.type == 2));
      int imgw = image.getWidth();
      int imgh = image.getHeight();

      // rotate when the image and the view differ in orientation
      if (ConfigManager.getBoolean("MMS.rotate.enable") && (vh > vw) != (imgh > imgw) && !isNearSquare(vw, vh) && !isNearSquare(imgw, imgh)) {
         image = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT90);
         imgw = image.getWidth();
         imgh = image.getHeight();
      }

      // Scale whenever the image overflows either side or is smaller on one. For example, a
      // 480x480 image in a 240x320 view gives 480*320 > 240*480, so w=240 and h=240.
      if (imgw > vw || imgh > vh || imgw < vw || imgh < vh) {
         if (imgw * vh > vw * imgh) {
            h = vw * imgh / imgw;
            w = vw;
         } else {
            h = vh;
            w = vh * imgw / imgh;
         }
      } else {
         // An image that matches the view exactly keeps its size.
         h = vh;
         w = vw;
      }

      image = ImageUtils.scale(image, w, h);
      repaint();
   }

   private static boolean isNearSquare(int width, int height) {
      // The ratio is compared in tenths with integer math: 100x105 gives 9, so it counts as
      // near-square. A height of 0 throws ArithmeticException.
      int ratio = 10 * width / height;
      return (ratio >= 9 && ratio <= 11);
   }

   public final void paintContent(GraphicsContext g) {
      int w;
      int h;
      int vw = getWidth();
      int vh = getHeight();

      g.setColor(0x00ffffff);
      g.fillRect(0, 0, vw, vh);

      if (image != null) {
         w = image.getWidth();
         h = image.getHeight();
         // Centres the image. Offsets go negative when the image is larger than the view.
         g.drawImage(image, (vw - w) / 2, (vh - h) / 2, Graphics.TOP | Graphics.LEFT);
      }
   }
}
