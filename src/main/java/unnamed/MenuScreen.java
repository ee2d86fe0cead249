/*
 * Draws a popup menu of the shown entries of its host MenuNode and turns key and pointer events
 * into listener calls. setBounds rebuilds the item list, shortens the captions, sizes the popup
 * and decides whether it scrolls. It must run before painting, because the captions array is
 * created only there. paintContent then draws from the captions, selection and scroll offset,
 * which moveSelection, clampScroll and the pointer handling keep up to date. When the list
 * scrolls, a 14-pixel band at the top and at the bottom holds an arrow, and the rows are drawn
 * shifted by the scroll offset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends UIElement {
    /**
     * A strip of key glyphs in the order of "0123456789#*"; setBounds takes its width divided by
     * 12 as the width of one glyph.
     */
    private static final Image keysImage = ImageCache.getImage("/framework/keys.png");
    /**
     * MIDP key codes for the digit keys, pound (35) and star (42), in the same order as the glyph
     * string.
     */
    public static final int[] keyCodes = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 35, 42 };
    public MenuListener listener;
    public MenuNode host;
    private ListItem[] items;
    /** The items' captions as shown, shortened to the width of the last layout. */
    private String[] captions;
    private int selectedIndex;
    private boolean scrollable;
    /**
     * Set when a pointer press lands on an arrow band, so that the following release does not
     * activate the selected item.
     */
    private boolean scrolling;
    /**
     * Pixels by which the row list is shifted up; kept between 0 and totalHeight minus viewHeight.
     */
    private int scrollOffset;
    private int totalHeight;
    /**
     * Popup height minus the two 14-pixel arrow bands.
     */
    private int viewHeight;

    public MenuScreen(MenuListener listener, MenuNode host) {
        super("menu", true);
        this.listener = listener;
        this.host = host;
        // The list is built here so that it exists before the first layout; setBounds rebuilds it
        // each time.
        this.items = this.visibleItems();
        this.padded = true;
        this.scrollOffset = 0;
    }

    @Override
    public final void paintBorder(GraphicsContext g) {
        g.setColor(this.getBorderColor());
        g.drawRect(0, 0, this.width - 1, this.height - 1);
        // 16777215 is 0xFFFFFF, so the inner frame is white, inside the outer frame drawn in the
        // border color.
        g.setColor(16777215);
        g.drawRect(1, 1, this.width - 3, this.height - 3);
    }

    @Override
    public final void paintContent(GraphicsContext g, int areaWidth, int areaHeight) {
        Font font = this.getFont();
        g.setFont(font);
        int rowY = 0;
        int rowHeight = this.rowHeight();
        int rowWidth = areaWidth;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Rows start below the 14-pixel top band and move up by scrollOffset; an offset of 30
        // gives a shift of -16.
        int scrollShift = 14 - this.scrollOffset;
        if (this.scrollable) {
            // scroll arrows at the top and bottom, dimmed when the end is reached
            g.setColor(this.getFgColorFor(this.scrollOffset == 0));
            // Centers an arrow at most 40 pixels wide: width 100 gives an inset of (100-40)/2=30,
            // and width 30 gives (30-24)/2=3.
            int arrowInset = (rowWidth - Math.min(40, rowWidth - 6)) / 2;
            g.fillTriangle(arrowInset, 12, rowWidth - arrowInset, 12, rowWidth / 2, 1);
            // The bottom arrow is dimmed once the remaining rows fit in the view.
            g.setColor(this.getFgColorFor(this.totalHeight - this.scrollOffset <= this.viewHeight));
            g.fillTriangle(arrowInset, areaHeight - 12, rowWidth - arrowInset, areaHeight - 12, rowWidth / 2, areaHeight - 1);
            // Clipping to the view keeps the shifted rows from drawing over the arrow bands.
            g.clipRect(0, 14, rowWidth, this.viewHeight);
            g.translate(0, scrollShift);
        }

        int fgColor = this.getFgColor();
        g.setColor(fgColor);
        int count = this.items.length;

        for (int i = 0; i < count; ++i) {
            ListItem item = this.items[i];
            if (this.selectedIndex == i) {
                g.setColor(this.getBgFocusColor());
                g.fillRect(0, rowY, rowWidth, rowHeight);
                g.setColor(this.getFgFocusColor());
            }

            // Anchor 20 is TOP|LEFT in MIDP Graphics.
            g.drawString(this.captions[i], 3, rowY + 2, 20);
            if (item.kind == 2) {
                // submenu indicator
                int arrowRight = rowWidth - 3;
                int arrowLeft = arrowRight - 8;
                int arrowTop = rowY + 1;
                int arrowBottom = rowY + rowHeight - 1;
                g.fillTriangle(arrowLeft, arrowTop, arrowLeft, arrowBottom, arrowRight, (arrowTop + arrowBottom) / 2);
            } else if (item.keyIndex != -1) {
                // The keyIndex indexes the 12-character key string, so it must be 0..11.
                ImageUtils.drawGlyph("0123456789#*".charAt(item.keyIndex), "0123456789#*", keysImage, g, rowWidth - 3, rowY + (rowHeight - keysImage.getHeight()) / 2, 24);
            }

            rowY += rowHeight;
            // A separatorAfter item had a separator after it in the host list, so a line is drawn below
            // its row.
            if (item.separatorAfter) {
                g.setColor(13948116);
                g.drawLine(0, rowY, rowWidth, rowY);
                g.setColor(fgColor);
            }

            // Puts back the normal color after the focus colors were used for this row.
            if (this.selectedIndex == i) {
                g.setColor(this.getFgColor());
            }
        }

        if (this.scrollable) {
            // Undoing the shift and restoring the saved clip leaves the graphics state as the
            // caller gave it.
            g.translate(0, -scrollShift);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

    }

    /**
     * Separator entries (kind 0) are never listed and only mark the previous shown item. A
     * leading separator has no effect.
     */
    private ListItem[] visibleItems() {
        Vector visible = new Vector();
        ListItem[] source = this.host.items;
        int count = source.length;

        for (int i = 0; i < count; ++i) {
            ListItem item = source[i];
            boolean shown;
            if (item.kind == 2) {
                shown = item.submenu.hasEnabledItem();
            } else {
                shown = item.enabled;
            }

            if (shown) {
                // Cleared before any later separator can set it again, so marks left from an
                // earlier rebuild do not stay. Several separators in a row still give only one
                // line.
                item.separatorAfter = false;
                if (item.kind == 0) {
                    if (visible.size() > 0) {
                        ((ListItem) visible.lastElement()).separatorAfter = true;
                    }
                } else {
                    visible.addElement(item);
                }
            }
        }

        ListItem[] array = new ListItem[visible.size()];
        visible.copyInto(array);
        return array;
    }

    private int rowHeight() {
        // Font height plus 4 pixels, or the key image height if that is taller; for example, font
        // 12 and image 14 give 16.
        return Math.max(this.getFont().getHeight() + 4, keysImage.getHeight());
    }

    @Override
    public final void setBounds(int mode, int maxWidth, int ignored, int maxHeight) {
        // Rebuilt on every layout, so changes in enabled state take effect.
        this.items = this.visibleItems();
        Font font = this.getFont();
        int rowHeight = this.rowHeight();
        // One key-glyph width plus 17 pixels; a 120-pixel strip gives 10+17=27.
        int keyColumn = 17 + keysImage.getWidth() / "0123456789#*".length();
        int textWidth = maxWidth - keyColumn;
        int widest = 0;
        int total = 0;
        int count = this.items.length;
        this.captions = new String[count];

        for (int i = 0; i < count; ++i) {
            ListItem item = this.items[i];
            // The shortened caption is kept here; the item keeps its whole caption for later layouts.
            this.captions[i] = TextWrap.ellipsize(item.caption, font, textWidth, false);
            widest = Math.max(widest, font.stringWidth(this.captions[i]) + keyColumn);
            total += rowHeight;
        }

        // Mode 1 takes the full width; any other mode takes the widest shortened caption plus the
        // key column.
        this.width = mode == 1 ? maxWidth : widest;
        this.totalHeight = total;
        this.selectedIndex = 0;
        // For example, 10 rows of 16 give a total of 160. With maxHeight 100, the height is 100,
        // viewHeight is 72 and the list scrolls.
        this.height = Math.min(maxHeight, total);
        this.viewHeight = this.height - 28;
        this.scrollOffset = 0;
        this.scrollable = this.height < this.totalHeight;
        this.clampScroll();
    }

    /**
     * Moves the offset by the least amount that shows the selected row in full. With rows of 16
     * and viewHeight 72, selecting index 5 gives rowTop 80. Since 96 > 0+72, the offset becomes
     * 96-72=24.
     */
    private void clampScroll() {
        if (this.scrollable) {
            int rowHeight = this.rowHeight();
            int rowTop;
            if ((rowTop = this.selectedIndex * rowHeight) < this.scrollOffset) {
                this.scrollOffset = rowTop;
            } else {
                if (rowTop + rowHeight <= this.scrollOffset + this.viewHeight) {
                    return;
                }

                this.scrollOffset = rowTop + rowHeight - this.viewHeight;
            }

        }
    }

    @Override
    public final void handleEvent(Event event) {
        // LEFT dismisses, RIGHT and FIRE activate, UP and DOWN move, and other keys go to the
        // host's menu.
        if (event.type == 1) {
            int key;
            if ((key = event.gameAction) == Canvas.LEFT) {
                this.listener.onDismiss();
            } else if (key != Canvas.RIGHT && key != Canvas.FIRE) {
                if (key == Canvas.UP || key == Canvas.DOWN) {
                    this.moveSelection(key);
                    return;
                }

                // Keys other than the four directions and FIRE go, with the listener, to the
                // host's menu.
                this.host.menu.dispatch(this.listener, event);
            } else {
                this.activateItem(key);
            }

        } else {
            if (event.pointer) {
                // Every pointer event is marked consumed here, whatever its type.
                event.consumed = true;
                if (event.type == 3) {
                    this.scrolling = false;
                    int[] bounds;
                    // localY is the pointer's y inside this element; bounds[3] is compared with it
                    // to find the bottom arrow band.
                    int localY = (bounds = this.getLocalBounds(event.x, event.y))[1];
                    if (this.scrollable) {
                        // taps on the arrow areas scroll instead of selecting
                        if (localY < 14) {
                            this.scrolling = true;
                            this.moveSelection(Canvas.UP);
                            return;
                        }

                        if (localY > bounds[3] - 14) {
                            this.scrolling = true;
                            this.moveSelection(Canvas.DOWN);
                            return;
                        }

                        // Converts to list coordinates: localY 40 with offset 24 gives 50, which
                        // is row 50/16=3 at a row height of 16.
                        localY += this.scrollOffset - 14;
                    }

                    // Taps below the last row select the last row.
                    this.selectedIndex = Math.min(localY / this.rowHeight(), this.items.length - 1);
                } else {
                    if (event.type == 5) {
                        if (!this.scrolling) {
                            this.activateItem(Canvas.FIRE);
                        }

                        return;
                    }

                    // Only type 4 events on a scrolling list move the list; all other events stop
                    // here without a repaint.
                    if (event.type != 4 || !this.scrollable) {
                        return;
                    }

                    int rowHeight = this.rowHeight();
                    int dragDelta = event.y - event.lastY;
                    // The list follows the drag, then is clamped so the selected row stays fully
                    // visible and the offset stays between 0 and the list height minus viewHeight.
                    // With rows of 16, view 72, selection 5 and offset 24, dragging up by 10 gives
                    // 34, and every clamp keeps 34.
                    this.scrollOffset -= dragDelta;
                    this.scrollOffset = Math.min(this.selectedIndex * rowHeight, this.scrollOffset);
                    this.scrollOffset = Math.max((this.selectedIndex + 1) * rowHeight - this.viewHeight, this.scrollOffset);
                    this.scrollOffset = Math.max(0, this.scrollOffset);
                    this.scrollOffset = Math.min(this.items.length * rowHeight - this.viewHeight, this.scrollOffset);
                }

                this.requestRepaint();
            }

        }
    }

    private void moveSelection(int key) {
        // UP adds length-1, which is -1 modulo the length, so the selection wraps. With 5 items,
        // UP at 0 goes to 4 and DOWN at 4 goes to 0.
        this.selectedIndex = (this.selectedIndex + (key == Canvas.UP ? this.items.length - 1 : 1)) % this.items.length;
        this.clampScroll();
        this.requestRepaint();
    }

    private void activateItem(int key) {
        ListItem item;
        // A group opens on either RIGHT or FIRE.
        if ((item = this.items[this.selectedIndex]).kind == 2) {
            this.listener.onGroupOpen(item.submenu);
        } else {
            // Only FIRE fires the item action, while RIGHT only opens groups.
            if (key == Canvas.FIRE) {
                this.listener.onItemAction(this.host.menu.owner, item.name);
            }

        }
    }
}
