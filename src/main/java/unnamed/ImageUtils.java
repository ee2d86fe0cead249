package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Utility to scale images.
 */
public final class ImageUtils
{
	/**
	 * Scale image to given size.
	 * @param img the image
	 * @param w the width
	 * @param h the height
	 * @return image
	 */
	public static Image scale(final Image img, final int w, final int h)
	{
		final int srcW = img.getWidth();
		final int srcH = img.getHeight();
		if (srcW == w && srcH == h) return img;

		// We use nearest neighbour
		final int[] row = new int[srcW];
		final int[] pixels = new int[w * h];

		// Error-accumulating steps through the source rows and columns
		final int lastY = srcH - 1;
		final int stepsY = h - 1;
		final int stepY = lastY / stepsY;
		final int errIncY = lastY - stepY * stepsY << 1;
		int errY = -stepsY;
		final int errDecY = stepsY << 1;
		final int lastX = srcW - 1;
		final int stepsX = w - 1;
		final int stepX = lastX / stepsX;
		final int errIncX = lastX - stepX * stepsX << 1;
		int errX = -stepsX;
		final int errDecX = stepsX << 1;
		int i = 0;
		int srcY = 0;

		for (int y = 0; y < h; y++)
		{
			// get the source row
			img.getRGB(row, 0, srcW, 0, srcY, srcW, 1);

			int srcX = 0;
			for (int x = 0; x < w; x++)
			{
				pixels[i++] = row[srcX];

				errX += errIncX;
				srcX += stepX;
				if (errX > 0)
				{
					errX -= errDecX;
					srcX++;
				}
			}
			errY += errIncY;
			srcY += stepY;
			if (errY > 0)
			{
				errY -= errDecY;
				srcY++;
			}
		}

		return Image.createRGBImage(pixels, w, h, true);
	}

	/**
	 * Convert image to byte array.
	 * @param img the source image
	 * @return byte array
	 * @throws IOException on I/O error
	 */
	public static byte[] toBytes(final Image img) throws IOException
	{
		final int w = img.getWidth();
		final int h = img.getHeight();

		// The layout is width and height as big-endian ints, followed by w*h ARGB ints row by row.
		// That is exactly w*h*4+8 bytes.
		final ByteArrayOutputStream encodedImage = new ByteArrayOutputStream(w * h * 4 + 8);
		final DataOutputStream out = new DataOutputStream(encodedImage);
		out.writeInt(w);
		out.writeInt(h);
		final int[] rgbImage = new int[w];
		for (int y = 0; y < h; y++)
		{
			img.getRGB(rgbImage, 0, w, 0, y, w, 1);
			for (int x = 0; x < w; x++)
			{
				out.writeInt(rgbImage[x]);
			}
		}
		return encodedImage.toByteArray();
	}

	/**
	 * Convert  byte array to image.
	 * @param data the buffer
	 * @return the image
	 * @throws IOException on I/O error
	 */
	private static Image fromBytes(final byte[] data) throws IOException
	{
		final ByteArrayInputStream in = new ByteArrayInputStream(data);
		final DataInputStream din = new DataInputStream(in);
		final int w = din.readInt();
		final int h = din.readInt();
		// This reads the toBytes layout. Truncated data throws EOFException. Alpha is not
		// processed, so pixels come out opaque.
		final int[] rgbData = new int[w * h];
		for (int i = 0; i < rgbData.length; i++)
		{
			rgbData[i] = din.readInt();
		}
		return Image.createRGBImage(rgbData, w, h, false);
	}

	/**
	 * Create image.
	 * @param data the image data
	 * @param nonPng flag indicating PNG or RGB
	 * @return image
	 * @throws IOException on I/O error
	 */
	public static Image createImage(final byte[] data, final boolean nonPng) throws IOException
	{
		Image img = null;
		if (nonPng)
		{
			// On OutOfMemoryError, the garbage collector is requested and the call retried once. A
			// second OutOfMemoryError propagates.
			try
			{
				img = fromBytes(data);
			}
			catch (final OutOfMemoryError e)
			{
				System.gc();
				System.gc();
				img = fromBytes(data);
			}
		}
		else
		{
			try
			{
				img = Image.createImage(data, 0, data.length);
			}
			catch (final OutOfMemoryError e)
			{
				System.gc();
				System.gc();
				img = Image.createImage(data, 0, data.length);
			}
		}
		return img;
	}

	/**
	 * Draw a glyph to the given location.
	 * @param ch the character to paint
	 * @param keys the glyph list
	 * @param glyphs the glyph images
	 * @param gc target to paint.
	 * @param anchorX the X origin
	 * @param anchorY the Y origin
	 * @param anchor anchor
	 */
	public static void drawGlyph(final char ch, final String keys, final Image glyphs, final GraphicsContext gc,
			final int anchorX, final int anchorY, final int anchor)
	{
		int x = anchorX;
		int y = anchorY;
		// keys maps each character to an equal-width slot in a horizontal strip. A character not
		// in keys draws nothing.
		int index = keys.indexOf(ch);
		if (index < 0) return;
		final int width = glyphs.getWidth() / keys.length();
		final int height = glyphs.getHeight();

		// Determine position from anchor
		if ((anchor & Graphics.HCENTER) != 0)
		{
			x = anchorX - width / 2;
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			x = anchorX - width;
		}
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y = anchorY - height / 2;
		}
		else if ((anchor & Graphics.BOTTOM) != 0)
		{
			y = anchorY - height;
		}

		// Single glyph?
		if (keys.length() == 1)
		{
			gc.drawImage(glyphs, x, y, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			// Create clip so only selected part is drawn
			final int tX = gc.getTranslateX();
            final int tY = gc.getTranslateY();
            // The translation is removed so the clip is read and set in untranslated coordinates.
            // The clip is then restored before the translation is put back.
            if (tX != 0 || tY != 0) {
                gc.translate(-tX, -tY);
                x += tX;
                y += tY;
            }
			final int oX = gc.getClipX();
			final int oY = gc.getClipY();
			final int oW = gc.getClipWidth();
			final int oH = gc.getClipHeight();
			gc.clipRect(x, y, width, height);
			// The strip is shifted left by width*index so the chosen slot falls in the clip.
			// Example: 10 glyphs on a 100 px strip, index 3, drawn at x-30.
			gc.drawImage(glyphs, x - width * index, y, Graphics.TOP | Graphics.LEFT);
			gc.setClip(oX, oY, oW, oH);
			if (tX != 0 || tY != 0) {
			    gc.translate(tX, tY);
			}
		}
	}
}
