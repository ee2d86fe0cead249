package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Renderer for popup menus.
 */
public final class PopupMenu extends UIElement {

    private static final Image keysImage =
        ImageCache.getImage("/framework/keys.png");

    /** Key codes of the characters 0-9, # and *. */
    public static final int[] KEY_CHARS = {
          '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
        , '#', '*'
    };

    /** Callback object for dispatching commands. */
    public MenuListener listener;

    /** The command group whose commands are listed. */
    public MenuNode owner;

    /** The current menu items. */
    private ListItem[] items;

    /** The items' labels as shown, shortened to the width of the last layout. */
    private String[] captions;

    /** The index of the selected item. */
    private int selectedIndex;

    /** Enables content scrolling. */
    private boolean scrollable;

    /** Set when a press landed on one of the scroll arrows. */
    private boolean touchScrolling;

    /** Displacement of content top edge. */
    private int scrollOffset;

    /** The total content height. */
    private int contentHeight;

    /** The content view height. */
    private int viewHeight;

    /**
     * Items are computed here so the menu is usable before layout; setBounds recomputes them.
     */
    public PopupMenu(MenuListener listener, MenuNode owner) {
        super("menu", true);
        this.listener = listener;
        this.owner = owner;
        items = getVisibleItems();
        padded = true;
        scrollOffset = 0; // scroll to top
    }

    /**
     * The border is two pixels: the outer ring in the border colour, the inner ring white.
     */
    public final void paintBorder(GraphicsContext g) {
        g.setColor(getBorderColor());
        g.drawRect(0, 0, width - 1, height - 1);
        g.setColor(0xffffff);
        g.drawRect(1, 1, width - 3, height - 3);
    }

    public final void paintContent(GraphicsContext g, int width, int height) {
        Font font = getFont();
        g.setFont(font);

        int itemHeight = getItemHeight();
        int w = width;

        int ax = g.getClipX();
        int ay = g.getClipY();
        int aw = g.getClipWidth();
        int ah = g.getClipHeight();

        // 14 is the height of the top arrow zone, matching 6 * 2 + 2 in setBounds.
        int menuTop = 14;
        int translateY = menuTop - scrollOffset;

        if (scrollable) {

            // paint top scroll arrows
            int arrowHeight = 6;
            // An arrow is drawn in the disabled colour when no further scrolling is possible in
            // its direction.
            g.setColor(getFgColorFor(this.scrollOffset == 0));
            // The arrow is at most 40 px wide and is centred.
            int arrowWidth = Math.min(40, w - 6);
            int arrowLeft = (w - arrowWidth) / 2;
            int arrowRight = w - arrowLeft;
            g.fillTriangle(
                  arrowLeft, arrowHeight * 2, 
                  arrowRight, arrowHeight * 2,
                  w / 2, 1 
            );

            // paint bottom scroll arrow
            g.setColor(getFgColorFor(contentHeight - this.scrollOffset <= viewHeight));
            int arrowBottom = height - 1;
            g.fillTriangle(
                  arrowLeft, height - arrowHeight * 2, 
                  arrowRight, height - arrowHeight * 2,
                  w / 2, arrowBottom 
            );

            // clip scrolling area
            g.clipRect(0, menuTop, w, viewHeight);

            // translate drawing to compensate for vertical scroll offset
            g.translate(0, translateY);
        }

        int textColor = getFgColor();
        g.setColor(textColor);

        int y = 0;
        int n = items.length;
        for (int i = 0; i < n; i++) {
            ListItem item = items[i];

            // paint the selection highlight region
            if (selectedIndex == i) {
                int selectHeight = itemHeight;
                int selectWidth = w;
                g.setColor(getBgFocusColor());
                g.fillRect(0, y, selectWidth, selectHeight);
                g.setColor(getFgFocusColor());
            }

            // draw the item label
            g.drawString(captions[i], 3, y + 2, 20);

            // paint option items with a triangle to hint at menu expansion
            if (item.kind == 2) {
                int triangleRight = w - 3;
                int triangleLeft = triangleRight - 8;
                int triangleTop = y + 1;
                int triangleBottom = y + itemHeight - 1;
                int triangleMiddle = (triangleTop + triangleBottom) / 2;
                g.fillTriangle(
                    triangleLeft, triangleTop,
                    triangleLeft, triangleBottom,
                    triangleRight, triangleMiddle 
                );
            }
            // for other items, paint the corresponding access key
            else {
                // A keyIndex of -1 means the item has no access key. Any other value must be 0 to
                // 11.
                if (item.keyIndex != -1) {
                    String keysTemplate = "0123456789#*";
                    char keyLabel = keysTemplate.charAt(item.keyIndex);
                    int top = y + (itemHeight - keysImage.getHeight()) / 2;
                    int keyRight = w - 3;
                    ImageUtils.drawGlyph(
                        keyLabel, keysTemplate, keysImage,
                        g,
                        keyRight, top,
                        24
                    );
                }
            }

            y += itemHeight;

            // draw separator between each group of items
            if (item.separatorAfter) {
                g.setColor(0xd4d4d4);
                g.drawLine(0, y, w, y);
                g.setColor(textColor);
            }

            // The normal text colour is restored after the highlighted row.
            if (selectedIndex == i) {
                g.setColor(getFgColor());
            }
        }

        // Translation and clip are undone so painting after the menu is not offset.
        if (scrollable) {

            // restore translation now that scrolling area has been painted
            g.translate(0, -translateY);

            // restore normal clip
            g.setClip(ax, ay, aw, ah);
        }
    }

    /**
     * Kind 0 entries are never listed. They only set separatorAfter on the previous visible item,
     * so leading separators vanish. Stale flags are cleared on each pass.
     */
    private ListItem[] getVisibleItems() {

        // find all enabled commands
        Vector v = new Vector();
        ListItem[] all = owner.items;
        for (int i = 0; i < all.length; i++) {
            ListItem c = all[i];

            // submenu items follow the state of their submenu
            boolean visible;
            if (c.kind == 2) {
                visible = c.submenu.hasEnabledItem();
            }
            else {
                visible = c.enabled;
            }
            if (!visible) continue;

            c.separatorAfter = false;
            if (c.kind == 0) {
                int vSize = v.size();
                if (vSize > 0) {
                    ((ListItem) v.lastElement()).separatorAfter = true;
                }
            }
            else {
                v.addElement(c);
            }
        }
        ListItem[] result = new ListItem[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * Get the height of items within the menu.
     * 
     * @return the item height
     */
    private int getItemHeight() {
        // The row is tall enough for both the text plus 4 px padding and the key glyph image.
        return Math.max(
            getFont().getHeight() + 4,
            keysImage.getHeight()
        );
    }

    public final void setBounds(int wMode, int maxW, int hMode, int maxH) {
       
        items = getVisibleItems();

        Font font = getFont();
        int itemHeight = getItemHeight();

        // compute the item label text offset
        int metaCharWidth = keysImage.getWidth() / "0123456789#*".length();
        // This reserves room for one key glyph plus margins. For example, a 120 px wide key strip
        // gives 10 px per glyph and x1 = 27.
        int x1 = metaCharWidth + 8 + 3 + 6;

        // widen the menu to accomodate the largest item label
        int n = items.length;
        int x = 0;
        int h = 0;
        captions = new String[n];
        for (int i = 0; i < n; i++) {
            ListItem item = items[i];

            String label = 
                TextWrap.ellipsize(item.caption, font, maxW - x1, false);
            // The truncated label is kept by this menu; the command keeps its whole label.
            captions[i] = label;

            // increase the maximum required width - start with command labels...
            x = Math.max(x, font.stringWidth(label) + x1);

            // increase the height for all contents
            h += itemHeight;
        }

        // Width mode 1 fills maxW; otherwise the menu is as wide as its widest label plus x1.
        width = wMode == 1 ? maxW : x;
        contentHeight = h;
        selectedIndex = 0;

        // compute the menu dimensions
        height = Math.min(maxH, contentHeight);

        // compensate for the space taken up by the top and bottom scroll arrows 
        int arrowHeight = 6 * 2 + 2;
        // The view excludes both 14 px arrow zones. For example, a height of 200 gives 172.
        viewHeight = height - 2 * arrowHeight;
        scrollOffset = 0;
        scrollable = height < contentHeight;

        keepSelectedVisible();
    }

    /**
     * Ensure that the selected item is wholly visible.
     * 
     * This method should be called whenever the current selection 
     * changes or the menu's dimensions change.
     */
    private void keepSelectedVisible() {
        if (!scrollable) return;

        int itemHeight = getItemHeight();
        // For example, with 20 px rows, selection 10 and a view height of 172, the top is 200 and
        // the offset becomes 48.
        int selectionTop = (selectedIndex * itemHeight);
        if (selectionTop < scrollOffset) {
            scrollOffset = selectionTop;
        }
        else if (selectionTop + itemHeight > scrollOffset + viewHeight) {
            scrollOffset = selectionTop + itemHeight - viewHeight;
        }
        else {
            // selected item is already within view
        }
    }

    public final void handleEvent(Event ev) {

        if (ev.type == 1) {
            int keyAction = ev.gameAction;
            // Game action 2 closes, 5 and 8 activate, 1 and 6 move, and anything else goes to the
            // owner's key dispatch.
            if (keyAction == Canvas.LEFT) {
                listener.onDismiss();
            }
            else if (keyAction == Canvas.RIGHT || keyAction == Canvas.FIRE) {
                activateItem(keyAction);
            }
            else if (keyAction == Canvas.UP || keyAction == Canvas.DOWN) {
                moveSelection(keyAction);
            }
            else {
                owner.menu.dispatch(listener, ev);
            }
        }
        else if (ev.pointer) {          
            ev.consumed = true;
            if (ev.type == 3) {

                // scroll up or down depending upon position of tap
                touchScrolling = false;
                int[] c = getLocalBounds(ev.x, ev.y);
                int top = c[1];
                if (scrollable) {
                    int scrollWidth = 14;
                    // A tap within 14 px of either end scrolls by one item. It also sets
                    // touchScrolling so the following release does not activate anything.
                    if (top < scrollWidth) {
                        touchScrolling = true;
                        moveSelection(Canvas.UP);
                        return;
                    }
                    else if (top > c[3] - scrollWidth) {
                        touchScrolling = true;
                        moveSelection(Canvas.DOWN);
                        return;
                    }
                    // This converts the tap into content coordinates by removing the top arrow
                    // zone and adding the scroll.
                    top += scrollOffset - 14;
                }
                int itemHeight = getItemHeight();
                selectedIndex = Math.min(top / itemHeight, items.length - 1);
            }
            else if (ev.type == 5) {
                // Release activates the selection as action 8 unless the press was on an arrow.
                if (!touchScrolling) {
                    activateItem(Canvas.FIRE);
                }
                return;
            }
            else if (ev.type == 4) {
                if (!scrollable) return;

                int dy = ev.y - ev.lastY;
                int itemHeight = getItemHeight();
                scrollOffset = scrollOffset - dy;

                // don't allow scrolling beyond the bounds of one item before the current selection
                int scrollTop = selectedIndex * itemHeight;  
                // Dragging may only scroll as far as keeps the selected row wholly in view. For
                // example, with 20 px rows, selection 10 and view 172, the offset stays within
                // 48..200 before the content clamp.
                scrollOffset = Math.min(scrollTop, scrollOffset);

                // don't scroll beyond the bounds of one item after the current selection
                int scrollBottom = (selectedIndex + 1) * itemHeight - viewHeight;
                scrollOffset = Math.max(scrollBottom, scrollOffset);

                // clamp scroll offset to the total content viewport 
                scrollOffset = Math.max(0, scrollOffset);
                scrollOffset = Math.min(
                    items.length * itemHeight - viewHeight, scrollOffset
                );
            }
            else {
                return;
            }
            requestRepaint();
        }
    }

    private void moveSelection(int gameAction) {
        int n = items.length;
        // Adding n - 1 steps back one with wrap-around. This requires at least one item.
        selectedIndex = (selectedIndex + (gameAction == Canvas.UP ? (n - 1) : 1)) % n;
        keepSelectedVisible();
        requestRepaint();
    }

    private void activateItem(int keyAction) {
        ListItem item = items[selectedIndex];

        // process the menu option item by delegating to its sub menu 
        if (item.kind == 2) {
            listener.onGroupOpen(item.submenu);
        }
        else {
            // handle all other items by passing to the appropriate command handler
            if (keyAction == Canvas.FIRE) {
                listener.onItemAction(owner.menu.owner, item.name);
            }
        }
    }
}
