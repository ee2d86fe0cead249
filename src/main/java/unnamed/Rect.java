/*
 * Immutable rectangle with static helpers that test and compute the overlap of two rectangles,
 * each given as position and size.
 */
package unnamed;

public final class Rect {
    public final int left;
    public final int top;
    public final int width;
    public final int height;

    private Rect(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    // Returns the overlap of the two rectangles, or null if they don't intersect.
    public static Rect intersection(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        Rect result;
        // Rectangles that only touch edges do not count as overlapping, because the tests are
        // strict.
        if (x1 + w1 > x2 && x1 < x2 + w2 && y1 + h1 > y2 && y1 < y2 + h2) {
            int left = x1 > x2 ? x1 : x2;
            int top = y1 > y2 ? y1 : y2;
            // From here the parameters are reused as right and bottom edges. For example,
            // (0,0,10,10) and (5,5,10,10) give left 5, top 5, width min(10,15)-5=5 and height 5.
            x1 += w1;
            x2 += w2;
            w1 = (x1 < x2 ? x1 : x2) - left;
            x1 = y1 + h1;
            y1 = y2 + h2;
            result = new Rect(left, top, w1, (x1 < y1 ? x1 : y1) - top);
        } else {
            result = null;
        }

        return result;
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 + w1 > x2 && x1 < x2 + w2 && y1 + h1 > y2 && y1 < y2 + h2;
    }
}
