/*
 * Wraps one content component in a vertical viewport and scrolls it by setting content.top to zero
 * or below. Layout shows the scrollbar only when the content is taller than the pane, and then
 * narrows the content by the track width. Key navigation, touch drags and ensureCurrentVisible
 * each move content.top and then clamp it, so the content's top never sits below the pane's top
 * and its bottom is not left above the pane's bottom. Focus, item lookup and invalidation are
 * passed to the content, so setContent must be called before layout, painting or key handling.
 */
package unnamed;

/**
 * Scrollable container.
 */
public final class ScrollPane extends Component {

    private Component content;

    /** Whether or not the scroll bar is shown. */
    private boolean scrollbarVisible;

    // fields used to implement touch scrolling
    public long lastScrollTime = 0;
    /**
     * Drag distance gathered since the last applied scroll, in pixels; a positive value moves the
     * content upward.
     */
    public int scrollDelta = 0;

    public ScrollPane() {
        super(null, true);
    }

    public final void setContent(Component content) {
        this.content = content;
        if (this.content != null) {
            this.content.parent = this;
        }
    }

    public final void paint(Graphics2 g, int width, int height) {
        if (scrollbarVisible) {
            paintScrollbar(g, width, height);
        }
        content.draw(g);
    }

    public final Component getFocus() {
        return content.getFocus();
    }
    
    public final synchronized void invalidate() {
        super.invalidate();
        content.invalidate();
    }

    public final Component getItemAt(int index) {
        return content.getItemAt(index);
    }

    /**
     * The nob shows the visible share of the pane, at least 10 px long: with height 100 and
     * content 400 it is 25 px, and content.top of -200 puts its top at 50. It is clamped inside
     * the track, and it is skipped when the content has zero height.
     */
    private void paintScrollbar(Graphics2 g, int width, int height) {
        int contentHeight = content.height;

        // paint the scrollbar track
        int[] colors = content.getColors("scrollbar.colors");
        int[] nobColors = content.getColors("scrollbar.nob.colors");
        int left = width - colors.length;
        g.drawBar(colors, left, 0, this.height);

        // paint the scrollbar nob
        int nobTop = 0, nobHeight = height;
        if (contentHeight > 0) {
            nobHeight = height * height / contentHeight;
            if (nobHeight < 10) nobHeight = 10;
            nobTop = -content.top * height / contentHeight;
            if (nobTop < 0) nobTop = 0;
            if (nobTop + nobHeight > height) nobTop = height - nobHeight;
            g.drawBar(nobColors, width - nobColors.length, nobTop, nobTop + nobHeight);
        }
    }

    public final Component getChildAt(int x, int y) {
        return content != null ? content.getComponentAt(x, y) : null;
    }

    /**
     * The content is laid out first at full width, and again narrower by the track width only when
     * it is taller than the pane, since the narrower width can change its height.
     */
    public final void layoutContent(int widthMode, int width, int heightMode, int height) {
        scrollbarVisible = false;
        setSize(width, height);
        content.doLayout(1, width, 0, height);
        if (height < content.height) {
            scrollbarVisible = true;
            width -= getTrackLength();
            content.doLayout(1, width, 0, height);
        }
        makeCurrentVisible(1);
    }

    /**
     * Drags are batched: after more than 1 s idle the total starts again, and it is applied only
     * once more than 200 ms have passed since the last application, then clamped. The event is
     * always marked consumed and still passed to the superclass.
     */
    public final void handleEvent(Event ev) {
        int type = ev.type;
        if (type == 4) {
            ev.consumed = true;
            if (scrollbarVisible) {
                long t = System.currentTimeMillis();
                if (t - lastScrollTime > 1000) {
                    scrollDelta = 0;
                    lastScrollTime = t;
                }
                scrollDelta -= ev.y - ev.lastY;
                if (t - lastScrollTime > 200) {
                    content.top -= scrollDelta;
                    if (content.top < 0 && content.getBottom() < height) {
                        content.top = content.height < height ? 0 : height - content.height;
                    }
                    else if (content.top > 0) {
                        content.top = 0;
                    }
                    lastScrollTime = t;
                    scrollDelta = 0;
                    repaint();
                }
            }
        }
        super.handleEvent(ev);
    }    

    /**
     * Scroll the content up or down so the current component is within view.
     *
     * @param dir direction to move: -1 auto; 1 up; 6 down
     */
    private void makeCurrentVisible(int dir) {
        if (width == 0 || height == 0 || content.width == 0 || content.height == 0)
            return;

        Component focus = content.getFocus();
        if (focus != null && !isPartlyVisible(focus)) {
            int contentY = offsetOf(focus);

            // if either the top or the bottom of the focused items is needed
            // to bring it into view, choose the appropriate one
            if (dir == -1) {
                if (contentY + focus.height >= height) {
                    dir = 6;
                }
                else {
                    dir = 1;
                }
            }

            // Scrolling up places a focused item shorter than 40 px at 10 px below the pane top; a
            // taller item has its bottom placed 50 px from the top.
            if (dir == 1 || dir == 2) {
                if (focus.height < 40) {
                    content.top += -contentY + 10;
                }
                else {
                    content.top += -(contentY + focus.height) + 50;
                }
                repaint();
            }
            else if (dir == 6 || dir == 5) {
                // Scrolling down puts a short item's bottom 10 px above the pane bottom; a tall
                // item gets its top at height - 50, so its first 40 px show with a 10 px margin.
                if (focus.height < 40) {
                    content.top -= contentY + focus.height + 10 - height;
                }
                else {
                    content.top -= contentY + 40 + 10 - height;
                }
                repaint();
            }
        }

        if (content.top < 0 && content.getBottom() < height) {
            content.top = content.height < height ? 0 : height - content.height;
            System.out.println("+++ makeCurrentVisible outside bottom =" + content.top);
        }
        else if (content.top > 0) {
            content.top = 0;
            System.out.println("+++ makeCurrentVisible outside top =" + content.top);
        }
        else {
            return;
        }
        repaint();
    }

    private int getTrackLength() {
        return getColors("scrollbar.colors").length;
    }

    /**
     * Scroll the content up or down so the current component is within view.
     */
    public final void ensureCurrentVisible() {
        makeCurrentVisible(-1);
    }

    private boolean isInView(Component c) {
        int top = offsetOf(c);
        return top <= height && top + c.height >= 0;
    }

    /**
     * A component counts as visible when it fits whole, when its top is in view with at least 40
     * px of room below, or when its bottom is in view at least 40 px down.
     */
    private boolean isPartlyVisible(Component c) {
        int top = offsetOf(c);
        return (top >= 0 && top + c.height <= height)
            || (top >= 0 && top <= height - 40)
            || (top + c.height >= 40 && top + c.height <= height);
    }

    /**
     * Game actions other than 1, 2, 5 and 6 go to the content only while the focused child of the
     * content overlaps the view; otherwise they are refused.
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        if (gameAction != 2 && gameAction != 1 && gameAction != 5 && gameAction != 6) {
            Component focus = content.getFocus();
            focus = Component.findChildOnPath(Component.ancestorsOf(focus), content);
            if (focus == null || !isInView(focus)) {
                return false;
            }
            else {
                return content.handleKey(keyCode, gameAction);
            }
        }

        boolean redraw = false;

        Component parent = content;
        Component oldFocused = parent.getFocus();
        Component leafFocused = Component.findChildOnPath(Component.ancestorsOf(oldFocused), content);
        // If the content's neighbour in this direction counts as visible, focus simply moves.
        // Otherwise the content scrolls one step, a fifth of the pane for 1 and 6 or a whole pane
        // for 2 and 5, and focus moves only if the neighbour then overlaps the view.
        Component newFocused = parent.getItemAt(gameAction);
        if (newFocused != null && isPartlyVisible(newFocused)) {
            // focus an item within view
            Component.moveFocus(oldFocused, newFocused);
        }
        else {
            // scroll a step in the given direction
            content.top += pageScrollAmount(gameAction);
            if (newFocused != null && isInView(newFocused)) {
                Component.moveFocus(oldFocused, newFocused);
            }
            redraw = true;
        }

        // ensure that focused item is visible
        Component c = Component.findChildOnPath(Component.ancestorsOf(parent.getFocus()), content);
        // A newly focused child that overlaps the view but does not count as visible is aligned 10
        // px inside the pane. Its top is aligned when moving down if it is at least pane height,
        // or when moving up if it is shorter; otherwise its bottom is aligned.
        if (c != null && leafFocused != c && isInView(c) && !isPartlyVisible(c)) {
            int itemTop = c.top;
            if (gameAction == 5 || gameAction == 6) {  // if moving down or page down
                if (c.height >= height) {
                    content.top = -itemTop + 10;
                }
                else {
                    content.top = height - (itemTop + c.height) - 10;
                }
            }
            else {  // if moving up or page up
                if (c.height < height) {
                    content.top = -itemTop + 10;
                }
                else {
                    content.top = height - (itemTop + c.height) - 10;
                }
            }
            redraw = true;
        }

        // Final clamp: with pane 100 and content 300, a top whose bottom ends too high snaps to
        // -200; content shorter than the pane snaps to 0.
        if (content.top < 0 && content.getBottom() < height) {
            content.top = content.height < height ? 0 : height - content.height;
            redraw = true;
        }
        else if (content.top > 0) {
            content.top = 0;
            redraw = true;
        }

        if (redraw) {
            repaint();
        }

        return true;
    }

    private int pageScrollAmount(int dir) {
        switch (dir) {
            case 2: return height;
            case 5: return -height;
            case 1: return height / 5;
            case 6: return -height / 5;
        }
        return 0;
    }
}
