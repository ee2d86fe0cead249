package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

/**
 * Base of the component tree; parent links form the tree, styles are looked up through it, and
 * focus is tracked by the selected flag along a root-to-leaf path.
 */
abstract public class UiComponent {
    public UiComponent parent;
    private KeyedStringList attributes;

    public int xb;
    public int yb;
    public int scrWidth;
    public int rowHeight;

    public boolean selected = false;
    public boolean focusable;
    public boolean collapsed = false;
    public String name;
    public MessageScreen listener;

    public UiComponent(String styleName, boolean focusable) {
        if (styleName != null) {
            this.attributes = new KeyedStringList(styleName);
        }
        this.focusable = focusable;
    }

    public UiComponent(boolean focusable) {
        this(null, focusable);
    }

    public void setParent(UiComponent parent) {
        this.parent = parent;
    }

    public final boolean hasAncestor(UiComponent component) {
        // Starts at this component's parent, so a component is never its own ancestor.
        for (UiComponent parent = this; (parent = parent.parent) != null;) {
            if (parent == component) {
                return true;
            }
        }
        return false;
    }

    public final UiComponent getRoot() {
        return findRoot(this);
    }

    /**
     * The last argument is unused here; overrides receive the child the walk came from.
     */
    public UiComponent findRoot(UiComponent last) {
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
            private final UiComponent component = UiComponent.this;

            public final void run() {
                component.setHidden(this.value);
            }
        });
    }

    public final synchronized void setHidden(boolean hidding) {
        // Relayout only on a real change, so repeated calls with the same value do not refresh the
        // root.
        if (collapsed != hidding) {
            collapsed = hidding;
            getRoot().refresh();
        }
    }

    public void onActivate() {
    }

    public UiComponent getSelectedComponent() {
        if (selected) {
            return this;
        }
        return null;
    }

    public UiComponent getSelectedItem() {
        if (selected) {
            return this;
        }
        return null;
    }

    /**
     * No-op if this component already holds focus; otherwise moves focus from the root's current
     * selection to this component's focus target.
     */
    public final void refocus() {
        runOnUi(new Runnable() {
            private final UiComponent component = UiComponent.this;

            public final void run() {
                if (UiComponent.isSelectedComponent(component)) {
                    return;
                }
                UiComponent current = this.component.getRoot().getSelectedComponent();
                UiComponent.moveFocus(current, this.component.getFocusTarget(false));
            }
        });
    }

    public final boolean isFocusable() {
        if (this.focusable && !this.collapsed) {
            return true;
        }
        return false;
    }

    public void setSelected(boolean selected) {
        // The listener is told only when the flag actually changes; with no listener the flag is
        // just stored.
        if (!(listener == null || this.selected == selected)) {
            this.selected = selected;
            listener.onFocusChanged(this, selected);
        } else {
            this.selected = selected;
        }
    }

    public void onChildSelected(UiComponent component) {
    }

    /**
     * A component that is already selected returns null, meaning it offers no further target.
     */
    public UiComponent getFocusTarget(boolean forward) {
        if (selected) {
            return null;
        }
        return this;
    }

    public void updateSelected(boolean selected) {
        setSelected(selected);
    }

    public void onFocus() {
    }

    /**
     * Deselects the old path below the shared ancestor, then selects every unselected node of the
     * new path from the root down; only the first node changed in each pass reports its bounds to
     * its parent. Both paths are rooted lists, so index 0 is the root.
     */
    public static void moveFocus(UiComponent current, UiComponent target) {
        Vector current_path = getAncestorPath(current);
        Vector target_path = getAncestorPath(target);
        int last = commonPrefixIndex(current_path, target_path);
        boolean first_deselect = true;
        // The deepest common ancestor, or null when the paths share no root.
        UiComponent last_container_deselect = last == -1 ? null : (UiComponent) current_path.elementAt(last);
        // Stops at the first unselected node, since deeper nodes of the old path cannot be
        // selected either.
        for (int i = last + 1; i < current_path.size(); i++) {
            UiComponent component = (UiComponent) current_path.elementAt(i);
            if (component.selected) {
                component.setSelected(false);
                if (last_container_deselect != null) {
                    last_container_deselect.onChildSelected(component);
                }
                if (first_deselect) {
                    first_deselect = false;
                    component.updateParentBounds();
                }
            } else {
                // A gap in the selected chain ends the deselect walk.
                break;
            }
        }
        boolean first_select = true;
        UiComponent last_container_select = null;
        for (int i2 = 0; i2 < target_path.size(); i2++) {
            UiComponent component2 = (UiComponent) target_path.elementAt(i2);
            if (!component2.selected) {
                component2.setSelected(true);
                if (last_container_select != null) {
                    last_container_select.onChildSelected(component2);
                }
                if (first_select) {
                    first_select = false;
                    component2.updateParentBounds();
                }
            }
            last_container_select = component2;
        }
        if (target_path.size() > 0) {
            ((UiComponent) target_path.elementAt(0)).onFocus();
        }
    }

    /**
     * Returns root first and the given component last; null gives an empty vector.
     */
    public static Vector getAncestorPath(UiComponent component) {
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

    public void deselect() {
        setSelected(false);
    }

    public final void addCommand2(Command command) {
        ObjectCache.get(this).addCommand(command);
    }

    public final void removeCommand(Command command) {
        ObjectCache.get(this).removeCommand(command);
    }

    public final void setCommandListener(CommandHandler2 listener) {
        ObjectCache.get(this).commandListener = listener;
    }

    public final void setItemListener(CommandHandler2 listener) {
        ObjectCache.get(this).itemListener = listener;
    }

    public static AsyncTaskExecutor getDefaultStyle() {
        return Action.executor;
    }

    public final UiComponent setStyleName(String name) {
        if (this.attributes == null) {
            this.attributes = new KeyedStringList(name);
        } else {
            this.attributes.add(name);
        }
        return this;
    }

    public final UiComponent removeStyle(String name) {
        if (this.attributes != null) {
            this.attributes.remove(name);
        }
        return this;
    }

    /**
     * Style lookup cascades: the nearest component whose own style list defines the name wins;
     * null if none does.
     */
    public final Object findAttribute(String name) {
        UiComponent component = this;
        Object attr = null;
        KeyedStringList attributes;
        // walk up the parents until one of them defines the attribute
        while (((attributes = component.attributes) == null || (attr = attributes.lookup(name)) == null)
                && (component = component.parent) != null) {
        }
        return attr;
    }

    public final Object getLocalAttribute(String name) {
        if (this.attributes != null) {
            return this.attributes.lookup(name);
        }
        return null;
    }

    public final int[] getIntArrayAttribute(String name) {
        int[] result = (int[]) findAttribute(name);
        if (result != null) {
            return result;
        }
        return new int[0];
    }

    /**
     * Missing attributes yield PropertyStore.NO_VALUE, so callers compare against it rather than
     * zero.
     */
    public final int getIntAttribute(String name) {
        Integer result = (Integer) findAttribute(name);
        if (result == null) {
            return PropertyStore.NO_VALUE;
        }
        return result.intValue();
    }

    public final int getLocalIntAttribute(String name) {
        Integer value = (Integer) getLocalAttribute(name);
        if (value == null) {
            return PropertyStore.NO_VALUE;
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
        if (color == PropertyStore.NO_VALUE) {
            return getFgColorByFocus(focused);
        }
        return color;
    }

    public final int getBgColor() {
        return getIntAttribute("bg.color");
    }

    public final int getBgFocusColor() {
        return getIntAttribute("bg.focus.color");
    }

    public final int getBgColorByFocus(boolean focus) {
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

    public final int getFgColorByFocus(boolean focus) {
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
     * Unlike the colour getters, an unset border style reads as 0, not NO_VALUE.
     */
    public final int getBorderStyle() {
        Integer result = (Integer) findAttribute("border.style");
        if (result == null) {
            return 0;
        }
        return result.intValue();
    }

    public final int getBorderColorByFocus(boolean focus) {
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
            // Falls back to the normal font with style bit 4 added, which is underlined in the
            // MIDP Font constants.
            return Font.getFont(font.getFace(), font.getStyle() | 4, font.getSize());
        }
        return font;
    }

    public final Font getEmphasisFont() {
        Font font = (Font) findAttribute("emphasis.font");
        if (font != null) {
            return font;
        }
        Font font2 = getFont();
        // Style bit 1 is bold in the MIDP Font constants.
        return Font.getFont(font2.getFace(), font2.getStyle() | 1, font2.getSize());
    }

    public final void relayoutLater() {
        runOnUi(new Runnable() {
            private final UiComponent component = UiComponent.this;

            public final void run() {
                this.component.refresh();
            }
        });
    }

    public final void setSize(int width, int height) {
        this.scrWidth = width;
        this.rowHeight = height;
    }

    public final void setLocation(int x, int y) {
        this.xb = x;
        this.yb = y;
    }

    public final int getRight() {
        return this.xb + this.scrWidth;
    }

    public final int getBottom() {
        return this.yb + this.rowHeight;
    }

    /**
     * Sums y offsets from the given component up to, but not including, this one; if this is not
     * an ancestor the walk runs to the root.
     */
    public final int getOffsetTo(UiComponent component) {
        int offset = 0;
        for (UiComponent c = component; c != null && c != this; c = c.parent) {
            offset += c.yb;
        }
        return offset;
    }

    /**
     * A collapsed component takes no space, so siblings lay out as if it were absent.
     */
    public final void layout(int widthHint, int width, int heightHint, int height) {
        if (this.collapsed) {
            this.rowHeight = 0;
            this.scrWidth = 0;
            return;
        }
        setBounds(widthHint, width, heightHint, height);
    }

    public void setBounds(int widthHint, int width, int heightHint, int height) {
        this.scrWidth = width;
        this.rowHeight = height;
    }

    /**
     * Relayouts at the current size and then pushes the new bounds up to the parent.
     */
    public final void refresh() {
        layout(1, this.scrWidth, 1, this.rowHeight);
        updateParentBounds();
    }

    public boolean isVisibleAt(int y, int height) {
        if (!this.collapsed) {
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

    public void updateParentBounds() {
        if (this.parent != null) {
            this.parent.setChildBounds(this.xb, this.yb, this.scrWidth, this.rowHeight);
        }
    }

    /**
     * Translates child bounds into this component's coordinates at each level until the root
     * handles them.
     */
    public void setChildBounds(int x, int y, int width, int height) {
        if (this.parent != null) {
            this.parent.setChildBounds(this.xb + x, this.yb + y, width, height);
        }
    }

    /**
     * Paints only when the bounds meet the current clip; the finally block restores the
     * translation and clip even if painting throws.
     */
    public final void paint2(Painter painter) {
        if (!this.collapsed) {
            int rowWidth = this.xb;
            int rowHeight = this.yb;
            int rowRight = this.scrWidth;
            int rowBottom = this.rowHeight;
            int clipX = painter.getClipX();
            int clipY = painter.getClipY();
            int clipWidth = painter.getClipWidth();
            int clipHeight = painter.getClipHeight();
            if (Rect.intersects(rowWidth, rowHeight, rowRight, rowBottom, clipX, clipY, clipWidth, clipHeight)) {
                try {
                    painter.clipRect(rowWidth, rowHeight, rowRight, rowBottom);
                    painter.translate(rowWidth, rowHeight);
                    paintBackground(painter);
                    paintContent(painter);
                } finally {
                    painter.translate(-rowWidth, -rowHeight);
                    painter.setClip(clipX, clipY, clipWidth, clipHeight);
                }
            }
        }
    }

    public abstract void paintContent(Painter painter);

    public final void paintBackground(Painter g) {
        // Only a locally set background is painted, so an inherited colour is not drawn again over
        // each child.
        if (getLocalBgColor(this.selected) != PropertyStore.NO_VALUE) {
            g.setColor(getLocalBgColor(this.selected));
            if (getBorderStyle() == 1) {
                // The rounded rectangle is inset by one pixel and shrunk by three to stay inside
                // the border.
                g.fillRoundRect(1, 1, this.scrWidth - 3, this.rowHeight - 3, 10, 15);
            } else {
                g.fillRect(0, 0, this.scrWidth, this.rowHeight);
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
        return getClass().getName() + "{" + this.xb + "," + this.yb + "," + this.scrWidth + "," + this.rowHeight + "}";
    }

    public String toString() {
        return describe();
    }

    public static boolean isSelectedComponent(UiComponent component) {
        return component.selected;
    }
}
