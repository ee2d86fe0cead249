package unnamed;

/**
 * Stacks components vertically, assigning each child button one of the
 * given layouts in turn.
 */
public final class TileLayout extends LayoutManager {

    /** Layouts assigned to the child buttons in turn. */
    private final WeightedLayout[] layouts;

    /** Horizontal padding on each side of the tiles. */
    public final int sidePadding;

    /** The internal gap between items. */
    public final int tileGap;

    public TileLayout(int sidePadding, int tileGap, WeightedLayout[] layouts) {
        this.layouts = layouts;
        this.sidePadding = sidePadding;
        this.tileGap = tileGap;
    }

    public final void layout(
        Button c,
        int x,
        int y,
        int widthMode,
        int width,
        int heightMode,
        int height) {

        // hidden components take no space
        if (c.hidden) {
            c.height = 0;
            c.width = 0;
            return;
        }

        // The content width loses sidePadding on both sides, and the first tile starts one gap below
        // y.
        int w = width - 2 * sidePadding;
        int h = height - tileGap;
        int cx = x + sidePadding;
        int cy = y + tileGap;

        int layoutCount = layouts.length;
        int n = c.getChildCount();
        for (int i = 0; i < n; i++) {
            Component cc = c.getChild(i);     

            // skip hidden components
            if (cc.hidden) {
                continue;
            }

            // assign the layouts to child buttons in turn
            if (cc instanceof Button) {
                ((Button) cc).layoutManager = layouts[i % layoutCount];
            }

            cc.doLayout(1, w, 0, h);
            // Children laid out to zero height take no position and add no gap.
            if (cc.height > 0) {
                cc.setPosition(cx, cy);
                // Each placed tile is followed by one gap, so the height ends with a trailing gap.
                cy += cc.height + tileGap;
            }
        }
        c.left = x;
        c.top = y;
        c.width = width;
        c.height = cy - y;
    }
}
