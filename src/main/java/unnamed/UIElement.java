package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Base of every widget and screen. Parent links form the tree, styles are looked up through it,
 * and focus is tracked by the selected flag along a root-to-leaf path. x and y are relative to the
 * parent; a padded element keeps a 2 pixel frame around its content.
 */
abstract public class UIElement {
    public UIElement parent;
    private KeyedObjectList styles;

    public int x;
    public int y;
    public int width;
    public int height;

    public boolean selected = false;
    /** Takes focus and key or pointer activation. */
    public boolean enabled;
    /** A hidden element takes no space and is neither painted nor hit. */
    public boolean hidden = false;
    /** Keeps a frame of PAD pixels around the content, where the border is drawn. */
    public boolean padded = false;
    public String name;
    /** User data, for instance the action name of a button. */
    public Object data;
    /** Told when this element is activated with FIRE or a tap. */
    public ButtonListener container;

    public static final int PAD = 2;

    public UIElement(String styleName, boolean enabled) {
        if (styleName != null) {
            this.styles = new KeyedObjectList(styleName);
        }
        this.enabled = enabled;
    }

    public UIElement(boolean enabled) {
        this(null, enabled);
    }

    public final boolean hasAncestor(UIElement element) {
        // Starts at this element's parent, so an element is never its own ancestor.
        for (UIElement p = this; (p = p.parent) != null;) {
            if (p == element) {
                return true;
            }
        }
        return false;
    }

    public final UIElement getRoot() {
        UIElement root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root;
    }

    public final boolean isInteractive() {
        return this.enabled && !this.hidden;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Selects or deselects this element as part of a whole selected group.
     */
    public void select(boolean selected) {
        setSelected(selected);
    }

    public void deselect() {
        setSelected(false);
    }

    /**
     * Told by switchSelection about a child whose selection changed.
     */
    public void onChildDeselected(UIElement child) {
    }

    public void onFocus() {
    }

    /**
     * The element to focus for the given game action; an element already selected offers none.
     */
    public UIElement findChild(int key) {
        if (this.selected) {
            return null;
        }
        return this;
    }

    public UIElement getSelected() {
        if (this.selected) {
            return this;
        }
        return null;
    }

    /**
     * Deselects the old path below the shared ancestor, then selects every unselected node of the
     * new path from the root down. Each parent is told about its changed child. Either argument
     * may be null.
     */
    public static void switchSelection(UIElement current, UIElement target) {
        Vector currentPath = getAncestors(current);
        Vector targetPath = getAncestors(target);
        int last = -1;
        int min = Math.min(currentPath.size(), targetPath.size());
        while (last + 1 < min && currentPath.elementAt(last + 1) == targetPath.elementAt(last + 1)) {
            last++;
        }
        for (int i = currentPath.size() - 1; i > last; i--) {
            UIElement element = (UIElement) currentPath.elementAt(i);
            if (element.selected) {
                element.setSelected(false);
                if (element.parent != null) {
                    element.parent.onChildDeselected(element);
                }
            }
        }
        for (int i = 0; i < targetPath.size(); i++) {
            UIElement element = (UIElement) targetPath.elementAt(i);
            if (!element.selected) {
                element.setSelected(true);
                if (element.parent != null) {
                    element.parent.onChildDeselected(element);
                }
            }
        }
    }

    /**
     * Returns root first and the given element last; null gives an empty vector.
     */
    public static Vector getAncestors(UIElement element) {
        Vector path = new Vector();
        while (element != null) {
            path.insertElementAt(element, 0);
            element = element.parent;
        }
        return path;
    }

    /**
     * The element that follows the container in the path, which is the container's child on it;
     * null when the container is not on the path or ends it.
     */
    public static UIElement getNextSibling(Vector path, UIElement container) {
        int index = path.indexOf(container);
        if (index == -1 || index + 1 >= path.size()) {
            return null;
        }
        return (UIElement) path.elementAt(index + 1);
    }

    /**
     * Sums y offsets from the given element up to, but not including, this one.
     */
    public final int getYOffsetFrom(UIElement child) {
        int offset = 0;
        for (UIElement e = child; e != null && e != this; e = e.parent) {
            offset += e.y;
        }
        return offset;
    }

    /**
     * Moves the focus to this element and lets the root scroll it into view.
     */
    public final void scrollIntoView() {
        UIElement root = getRoot();
        if (!this.selected) {
            switchSelection(root.getSelected(), this);
        }
        root.onFocus();
        requestRelayout();
    }

    // styles //////////////////////////////////

    public final UIElement setStyleName(String name) {
        if (this.styles == null) {
            this.styles = new KeyedObjectList(name);
        } else {
            this.styles.addKey(name);
        }
        return this;
    }

    public final UIElement removeAttribute(String name) {
        if (this.styles != null) {
            this.styles.remove(name);
        }
        return this;
    }

    public final void addAttributes(PropertyBag style) {
        if (this.styles == null) {
            this.styles = new KeyedObjectList();
        }
        this.styles.addEntry(style);
    }

    /**
     * The nearest element whose own styles define the name wins; then the "system" style made of
     * the device colours; null if none does.
     */
    public final Object findAttribute(String name) {
        UIElement element = this;
        Object value = null;
        while ((element.styles == null || (value = element.styles.get(name)) == null)
                && (element = element.parent) != null) {
        }
        if (value == null) {
            PropertyBag system = Styles.getInstance().findStyle("system");
            if (system != null) {
                value = system.getValue(name);
            }
        }
        return value;
    }

    private int getIntAttribute(String name) {
        Integer value = (Integer) findAttribute(name);
        if (value == null) {
            return PropertyBag.NOT_SET;
        }
        return value.intValue();
    }

    private int getLocalBgColor(boolean focus) {
        Integer value = this.styles == null ? null : (Integer) this.styles.get(focus ? "bg.focus.color" : "bg.color");
        if (value == null) {
            return PropertyBag.NOT_SET;
        }
        return value.intValue();
    }

    public final int[] getIntArray(String name) {
        int[] result = (int[]) findAttribute(name);
        if (result != null) {
            return result;
        }
        return new int[0];
    }

    public final int getLinkBgColor(boolean focused) {
        return getIntAttribute(focused ? "link.bg.focus.color" : "link.bg.color");
    }

    /**
     * Falls back to the ordinary foreground colour when no link colour is styled.
     */
    public final int getLinkFgColor(boolean focused) {
        int color = getIntAttribute(focused ? "link.fg.focus.color" : "link.fg.color");
        if (color == PropertyBag.NOT_SET) {
            return getFgColorFor(focused);
        }
        return color;
    }

    public final int getBgFocusColor() {
        return getIntAttribute("bg.focus.color");
    }

    public final int getBgColorFor(boolean focus) {
        return getIntAttribute(focus ? "bg.focus.color" : "bg.color");
    }

    public final int getFgColor() {
        return getIntAttribute("fg.color");
    }

    public final int getFgFocusColor() {
        return getIntAttribute("fg.focus.color");
    }

    public final int getFgColorFor(boolean focus) {
        return focus ? getFgFocusColor() : getFgColor();
    }

    public final int getBorderColor() {
        return getIntAttribute("border.color");
    }

    public final int getBorderColorFor(boolean focus) {
        return getIntAttribute(focus ? "border.focus.color" : "border.color");
    }

    /**
     * An unset border style reads as 0, a plain rectangle.
     */
    public final int getBorderStyle() {
        Integer result = (Integer) findAttribute("border.style");
        if (result == null) {
            return 0;
        }
        return result.intValue();
    }

    public final Font getFont() {
        Font result = (Font) findAttribute("font");
        if (result != null) {
            return result;
        }
        return Font.getDefaultFont();
    }

    public final Font getLinkFont() {
        Font font = (Font) findAttribute("link.font");
        if (font == null) {
            font = getFont();
            return Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_UNDERLINED, font.getSize());
        }
        return font;
    }

    public final Font getEmphasisFont() {
        Font font = (Font) findAttribute("emphasis.font");
        if (font != null) {
            return font;
        }
        font = getFont();
        return Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_BOLD, font.getSize());
    }

    // layout //////////////////////////////////

    /**
     * Mode 1 takes the given size, mode 0 lets the element fit its content within it. A hidden
     * element takes no space, so siblings lay out as if it were absent.
     */
    public final void layout(int widthMode, int width, int heightMode, int height) {
        if (this.hidden) {
            this.width = 0;
            this.height = 0;
            return;
        }
        if (this.padded) {
            setBounds(widthMode, width - 2 * PAD, heightMode, height - 2 * PAD);
            this.width += 2 * PAD;
            this.height += 2 * PAD;
        } else {
            setBounds(widthMode, width, heightMode, height);
        }
    }

    public void setBounds(int widthMode, int width, int heightMode, int height) {
        this.width = width;
        this.height = height;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getRight() {
        return this.x + this.width;
    }

    public final int getBottom() {
        return this.y + this.height;
    }

    /**
     * Told the horizontal alignment of the layout cell it was placed in.
     */
    public void onDepthChange(int align) {
    }

    /**
     * Lays out the whole tree this element belongs to again, keeping the root's place and size,
     * and repaints.
     */
    public final void relayout() {
        UIElement root = getRoot();
        if (!CommandTypes.relayoutShown(root) && root.width > 0) {
            int rootX = root.x;
            int rootY = root.y;
            root.layout(1, root.width, 0, root.height);
            root.setPosition(rootX, rootY);
            requestRelayout();
        }
    }

    /**
     * Asks for a repaint after a change that keeps the layout.
     */
    public final void requestRelayout() {
        CommandTypes.repaintShown();
    }

    public final void setHidden(boolean hidden) {
        // Relayout only on a real change.
        if (this.hidden != hidden) {
            this.hidden = hidden;
            relayout();
        }
    }

    // hit testing and events ////////////////////

    /**
     * x and y are in the parent's coordinates; null when the point is outside or hidden.
     */
    public UIElement findAt(int x, int y) {
        if (this.hidden || x < this.x || y < this.y || x >= this.x + this.width || y >= this.y + this.height) {
            return null;
        }
        int pad = this.padded ? PAD : 0;
        return childAt(x - this.x - pad, y - this.y - pad);
    }

    /**
     * x and y are in this element's content coordinates.
     */
    public UIElement childAt(int x, int y) {
        return this;
    }

    /**
     * Converts a point on the canvas into this element's content coordinates. Returns x, y and
     * the content width and height.
     */
    public final int[] getScreenBounds(int screenX, int screenY) {
        int pad = this.padded ? PAD : 0;
        for (UIElement e = this; e != null; e = e.parent) {
            screenX -= e.x + (e.padded && e != this ? PAD : 0);
            screenY -= e.y + (e.padded && e != this ? PAD : 0);
        }
        return new int[]{screenX - pad, screenY - pad, this.width - 2 * pad, this.height - 2 * pad};
    }

    /**
     * Passes the event up to the parent; the canvas handles whatever reaches the root unconsumed.
     */
    public void handleEvent(Event event) {
        if (this.parent != null) {
            this.parent.handleEvent(event);
        }
    }

    /**
     * Key press along the focus path; keyCode is the raw key, gameAction the Canvas game action.
     */
    public boolean keyPressed(int keyCode, int gameAction) {
        return false;
    }

    /**
     * Activation by FIRE or a tap; returns false when this element does not handle it.
     */
    public boolean notifyContainer() {
        if (this.container != null) {
            this.container.onButtonPressed(this);
            return true;
        }
        return false;
    }

    public final void setContainer(ButtonListener container) {
        this.container = container;
    }

    // painting //////////////////////////////////

    /**
     * Paints only when the bounds meet the current clip; the finally block restores the
     * translation and clip even if painting throws.
     */
    public final void paint(GraphicsContext g) {
        if (this.hidden) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        if (!Rect.intersects(this.x, this.y, this.width, this.height, clipX, clipY, clipWidth, clipHeight)) {
            return;
        }
        int translateX = g.getTranslateX();
        int translateY = g.getTranslateY();
        try {
            g.clipRect(this.x, this.y, this.width, this.height);
            g.translate(this.x, this.y);
            paintBackground(g);
            int pad = this.padded ? PAD : 0;
            g.translate(pad, pad);
            paintContent(g, this.width - 2 * pad, this.height - 2 * pad);
            g.translate(-pad, -pad);
            if (this.padded) {
                paintBorder(g);
            }
        } finally {
            g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public abstract void paintContent(GraphicsContext g, int width, int height);

    /**
     * Only a locally set background is painted, so an inherited colour is not drawn again over
     * each child. A focused element without a focus colour keeps its background.
     */
    private void paintBackground(GraphicsContext g) {
        int color = getLocalBgColor(this.selected);
        if (color == PropertyBag.NOT_SET && this.selected) {
            color = getLocalBgColor(false);
        }
        if (color != PropertyBag.NOT_SET) {
            g.setColor(color);
            if (getBorderStyle() == 1) {
                g.fillRoundRect(0, 0, this.width, this.height, 8, 8);
            } else {
                g.fillRect(0, 0, this.width, this.height);
            }
        }
    }

    /**
     * Frame of a padded element; border style 2 draws none.
     */
    public void paintBorder(GraphicsContext g) {
        int style = getBorderStyle();
        if (style != 2) {
            g.setColor(getBorderColorFor(this.selected));
            if (style == 1) {
                g.drawRoundRect(0, 0, this.width - 1, this.height - 1, 8, 8);
            } else {
                g.drawRect(0, 0, this.width - 1, this.height - 1);
            }
        }
    }

    public Canvas getCanvas() {
        if (this.parent != null) {
            return this.parent.getCanvas();
        }
        return null;
    }

    public String toString() {
        return getClass().getName() + "{" + this.x + "," + this.y + "," + this.width + "," + this.height + "}";
    }
}
