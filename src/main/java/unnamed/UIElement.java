package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

/**
 * Base of the component tree; parent links form the tree, styles are looked up through it, and
 * focus is tracked by the selected flag along a root-to-leaf path.
 * x and y are relative to the parent; a padded element keeps a 2 pixel frame around its content.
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

    public void setParent(UIElement parent) {
        this.parent = parent;
    }

    public final boolean hasAncestor(UIElement component) {
        // Starts at this component's parent, so a component is never its own ancestor.
        for (UIElement parent = this; (parent = parent.parent) != null;) {
            if (parent == component) {
                return true;
            }
        }
        return false;
    }

    public final UIElement getRoot() {
        return findRoot(this);
    }

    /**
     * The last argument is unused here; overrides receive the child the walk came from.
     */
    public UIElement findRoot(UIElement last) {
        if (this.parent != null) {
            return this.parent.findRoot(this);
        }
        return this;
    }

    /**
     * Queues the change on the display thread when a display is reachable, otherwise applies it at
     * once.
     */
    public final void postSetHidden(final boolean hidden) {
        runOnUi(new Runnable() {
            private final boolean value = hidden;
            private final UIElement component = UIElement.this;

            public final void run() {
                component.setHidden(this.value);
            }
        });
    }

    public final void setHidden(boolean hidden) {
        // Relayout only on a real change, so repeated calls with the same value do not refresh the
        // root.
        if (this.hidden != hidden) {
            this.hidden = hidden;
            relayout();
        }
    }

    public void onActivate() {
    }

    public UIElement getSelectedComponent() {
        if (selected) {
            return this;
        }
        return null;
    }

    public UIElement getSelected() {
        if (selected) {
            return this;
        }
        return null;
    }

    public final boolean isInteractive() {
        return this.enabled && !this.hidden;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Told by switchSelection about a child whose selection changed.
     */
    public void onChildSelectionChanged(UIElement child) {
    }

    /**
     * The element to focus for the given game action.
     * A component that is already selected returns null, meaning it offers no further target.
     */
    public UIElement findChild(int gameAction) {
        if (selected) {
            return null;
        }
        return this;
    }

    /**
     * Selects or deselects this element as part of a whole selected group.
     */
    public void select(boolean selected) {
        setSelected(selected);
    }

    public void onFocus() {
    }

    /**
     * Deselects the old path below the shared ancestor, then selects every unselected node of the
     * new path from the root down. Each parent is told about its changed child. Either argument
     * may be null. Both paths are rooted lists, so index 0 is the root.
     */
    public static void switchSelection(UIElement current, UIElement target) {
        Vector currentPath = getAncestors(current);
        Vector targetPath = getAncestors(target);
        int last = commonPrefixIndex(currentPath, targetPath);
        for (int i = currentPath.size() - 1; i > last; i--) {
            UIElement component = (UIElement) currentPath.elementAt(i);
            if (component.selected) {
                component.setSelected(false);
                if (component.parent != null) {
                    component.parent.onChildSelectionChanged(component);
                }
            }
        }
        for (int i = 0; i < targetPath.size(); i++) {
            UIElement component = (UIElement) targetPath.elementAt(i);
            if (!component.selected) {
                component.setSelected(true);
                if (component.parent != null) {
                    component.parent.onChildSelectionChanged(component);
                }
            }
        }
    }

    /**
     * Returns root first and the given component last; null gives an empty vector.
     */
    public static Vector getAncestors(UIElement component) {
        Vector path = new Vector();
        while (component != null) {
            path.insertElementAt(component, 0);
            component = component.parent;
        }
        return path;
    }

    /**
     * Returns the last index where both vectors hold the same object, or -1 when even the first
     * elements differ or either is empty. Example: [a,b,c] and [a,b,d] give 1.
     */
    public static int commonPrefixIndex(Vector vector1, Vector vector2) {
        int result = -1;
        int min = Math.min(vector1.size(), vector2.size());
        for (int i = 0; i < min; i++) {
            if (vector1.elementAt(i) == vector2.elementAt(i)) {
                result = i;
            } else {
                return result;
            }
        }
        return result;
    }

    /**
     * The element that follows the container in the path, which is the container's child on it;
     * null when the container is not on the path or ends it.
     */
    public static UIElement getChildOnPath(Vector path, UIElement container) {
        int index = path.indexOf(container);
        if (index == -1 || index + 1 >= path.size()) {
            return null;
        }
        return (UIElement) path.elementAt(index + 1);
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
        requestRepaint();
    }

    public void deselect() {
        setSelected(false);
    }

    public final UIElement setStyleName(String name) {
        if (this.styles == null) {
            this.styles = new KeyedObjectList(name);
        } else {
            this.styles.addKey(name);
        }
        return this;
    }

    public final UIElement removeStyleName(String name) {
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
     * Style lookup cascades: the nearest component whose own style list defines the name wins;
     * then the "system" style made of the device colours;
     * null if none does.
     */
    public final Object findAttribute(String name) {
        UIElement component = this;
        Object attr = null;
        KeyedObjectList attributes;
        // walk up the parents until one of them defines the attribute
        while (((attributes = component.styles) == null || (attr = attributes.get(name)) == null)
                && (component = component.parent) != null) {
        }
        if (attr == null) {
            PropertyBag system = Styles.getInstance().findStyle("system");
            if (system != null) {
                attr = system.getValue(name);
            }
        }
        return attr;
    }

    public final Object getLocalAttribute(String name) {
        if (this.styles != null) {
            return this.styles.get(name);
        }
        return null;
    }

    public final int[] getIntArray(String name) {
        int[] result = (int[]) findAttribute(name);
        if (result != null) {
            return result;
        }
        return new int[0];
    }

    /**
     * Missing attributes yield PropertyBag.NOT_SET, so callers compare against it rather than
     * zero.
     */
    public final int getIntAttribute(String name) {
        Integer result = (Integer) findAttribute(name);
        if (result == null) {
            return PropertyBag.NOT_SET;
        }
        return result.intValue();
    }

    public final int getLocalIntAttribute(String name) {
        Integer value = (Integer) getLocalAttribute(name);
        if (value == null) {
            return PropertyBag.NOT_SET;
        }
        return value.intValue();
    }

    public final int getLinkBgColor(boolean focused) {
        String name = "link.bg.color";
        if (focused) {
            name = "link.bg.focus.color";
        }
        return getIntAttribute(name);
    }

    /**
     * Falls back to the ordinary foreground colour for the same focus state when no link colour is
     * styled.
     */
    public final int getLinkFgColor(boolean focused) {
        int color = getIntAttribute(focused ? "link.fg.focus.color" : "link.fg.color");
        if (color == PropertyBag.NOT_SET) {
            return getFgColorFor(focused);
        }
        return color;
    }

    public final int getBgColor() {
        return getIntAttribute("bg.color");
    }

    public final int getBgFocusColor() {
        return getIntAttribute("bg.focus.color");
    }

    public final int getBgColorFor(boolean focus) {
        if (focus) {
            return getBgFocusColor();
        }
        return getBgColor();
    }

    public final int getLocalBgColor(boolean focus) {
        return getLocalIntAttribute(focus ? "bg.focus.color" : "bg.color");
    }

    public final int getFgColor() {
        return getIntAttribute("fg.color");
    }

    public final int getFgFocusColor() {
        return getIntAttribute("fg.focus.color");
    }

    public final int getFgColorFor(boolean focus) {
        if (focus) {
            return getFgFocusColor();
        }
        return getFgColor();
    }

    public final int getBorderColor() {
        return getIntAttribute("border.color");
    }

    public final int getBorderFocusColor() {
        return getIntAttribute("border.focus.color");
    }

    /**
     * Unlike the colour getters, an unset border style reads as 0, not NOT_SET.
     */
    public final int getBorderStyle() {
        Integer result = (Integer) findAttribute("border.style");
        if (result == null) {
            return 0;
        }
        return result.intValue();
    }

    public final int getBorderColorFor(boolean focus) {
        if (focus) {
            return getBorderFocusColor();
        }
        return getBorderColor();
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
            // Falls back to the normal font, underlined.
            return Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_UNDERLINED, font.getSize());
        }
        return font;
    }

    public final Font getEmphasisFont() {
        Font font = (Font) findAttribute("emphasis.font");
        if (font != null) {
            return font;
        }
        Font base = getFont();
        return Font.getFont(base.getFace(), base.getStyle() | Font.STYLE_BOLD, base.getSize());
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
     * Sums y offsets from the given component up to, but not including, this one; if this is not
     * an ancestor the walk runs to the root.
     */
    public final int getYOffsetFrom(UIElement component) {
        int offset = 0;
        for (UIElement c = component; c != null && c != this; c = c.parent) {
            offset += c.y;
        }
        return offset;
    }

    /**
     * Mode 1 takes the given size, mode 0 lets the element fit its content within it.
     * A collapsed component takes no space, so siblings lay out as if it were absent.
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

    /**
     * Told the horizontal alignment of the layout cell it was placed in.
     */
    public void setAlignment(int align) {
    }

    /**
     * Lays out the whole tree this element belongs to again, keeping the root's place and size,
     * and repaints.
     */
    public final void relayout() {
        UIElement root = getRoot();
        if (!MainCanvas.relayoutShown(root) && root.width > 0) {
            int rootX = root.x;
            int rootY = root.y;
            root.layout(1, root.width, 0, root.height);
            root.setPosition(rootX, rootY);
            requestRepaint();
        }
    }

    /**
     * Asks for a repaint after a change that keeps the layout.
     */
    public final void requestRepaint() {
        MainCanvas.repaintShown();
    }

    public boolean isVisibleAt(int y, int height) {
        if (!this.hidden) {
            return true;
        }
        return false;
    }

    public Canvas getCanvas() {
        if (this.parent != null) {
            return this.parent.getCanvas();
        }
        return null;
    }

    public Display getDisplay() {
        if (this.parent != null) {
            return this.parent.getDisplay();
        }
        return null;
    }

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
    public final int[] getLocalBounds(int screenX, int screenY) {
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

    /**
     * Paints only when the bounds meet the current clip; the finally block restores the
     * translation and clip even if painting throws.
     */
    public final void paint(GraphicsContext painter) {
        if (!this.hidden) {
            int clipX = painter.getClipX();
            int clipY = painter.getClipY();
            int clipWidth = painter.getClipWidth();
            int clipHeight = painter.getClipHeight();
            if (Rect.intersects(this.x, this.y, this.width, this.height, clipX, clipY, clipWidth, clipHeight)) {
                int translateX = painter.getTranslateX();
                int translateY = painter.getTranslateY();
                try {
                    painter.clipRect(this.x, this.y, this.width, this.height);
                    painter.translate(this.x, this.y);
                    paintBackground(painter);
                    int pad = this.padded ? PAD : 0;
                    painter.translate(pad, pad);
                    paintContent(painter, this.width - 2 * pad, this.height - 2 * pad);
                    painter.translate(-pad, -pad);
                    if (this.padded) {
                        paintBorder(painter);
                    }
                } finally {
                    painter.translate(translateX - painter.getTranslateX(), translateY - painter.getTranslateY());
                    painter.setClip(clipX, clipY, clipWidth, clipHeight);
                }
            }
        }
    }

    public abstract void paintContent(GraphicsContext painter, int width, int height);

    public final void paintBackground(GraphicsContext g) {
        // Only a locally set background is painted, so an inherited colour is not drawn again over
        // each child.
        // A focused element without a focus colour keeps its background.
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

    /**
     * Without a display, for instance before the component is attached, the task runs
     * synchronously on the calling thread.
     */
    public final void runOnUi(Runnable task) {
        Display display = getDisplay();
        if (display != null) {
            display.callSerially(task);
        } else {
            task.run();
        }
    }

    public final String describe() {
        return getClass().getName() + "{" + this.x + "," + this.y + "," + this.width + "," + this.height + "}";
    }

    public String toString() {
        return describe();
    }
}
