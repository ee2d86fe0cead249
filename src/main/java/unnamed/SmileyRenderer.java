/*
 * Draws smileys from one image strip, loaded lazily from /smileys.png, with one frame per
 * character of "sdhmc" in that order. Width and height are 0 for any other character.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SmileyRenderer {

    private static Image smileyImage = null;

    private static boolean isSmileyChar(char ch) {
        return "sdhmc".indexOf(ch) >= 0;
    }

    public static final void drawSmiley(char smiley, GraphicsContext g, int anchorX, int anchorY, int anchor) {
        ImageUtils.drawGlyph(smiley, "sdhmc", loadSmileys(), g, anchorX, anchorY, anchor);
    }

    public static final int getSmileyHeight(char smiley) {
        if (isSmileyChar(smiley)) {
            return loadSmileys().getHeight();
        } else
            return 0;
    }

    /**
     * Frame width is the strip width divided by the character count, using integer division: a
     * 103-pixel strip gives 20.
     */
    public static final int getSmileyWidth(char smiley) {
        if (isSmileyChar(smiley)) {
            return loadSmileys().getWidth() / "sdhmc".length();
        } else
            return 0;
    }

    /**
     * Loaded on first use and kept for the life of the class; the check is not synchronized.
     */
    private static final Image loadSmileys() {
        if (smileyImage == null) {
            smileyImage = ImageCache.getImage("/smileys.png");
        }
        return smileyImage;
    }
}
