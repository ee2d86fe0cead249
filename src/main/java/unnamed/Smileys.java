/*
 * Draws smiley glyphs for the characters s, d, h, m and c from one strip image, which is loaded on
 * first use and kept in a static field.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Smileys {
    private static Image smileyImage;

    private static boolean isSmiley(char c) {
        if ("sdhmc".indexOf(c) >= 0) {
            return true;
        }
        return false;
    }

    public static final void drawSmiley(char c, GraphicsContext graphics, int destX, int destY, int anchor) {
        ImageUtils.drawGlyph(c, "sdhmc", loadSmileyImage(), graphics, destX, destY, anchor);
    }

    public static final int getSmileyHeight(char c) {
        if (isSmiley(c)) {
            return loadSmileyImage().getHeight();
        }
        return 0;
    }

    /**
     * Each slot's width is the image width divided by five; for example, a 60-pixel strip gives
     * 12. Other characters measure 0.
     */
    public static final int getSmileyWidth(char c) {
        if (isSmiley(c)) {
            return loadSmileyImage().getWidth() / "sdhmc".length();
        }
        return 0;
    }

    private static final Image loadSmileyImage() {
        if (smileyImage == null) {
            smileyImage = ImageCache.getImage("/smileys.png");
        }
        return smileyImage;
    }
}
