package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Represents a UI group container.
 *
 */
public class CompositeComponent extends UIElement {

    /** A list of child UIElement instances */
    private Vector children = new Vector();

    /** The layout algorithm implementation */
    public Layout layout;

    /** Set while this whole component is selected, so its children are not focused individually */
    private boolean wholeSelected;

    /** Indicates that this component is focused and hit as a whole rather than through its children */
    public boolean leaf;

    /** The currently selected child, if any */
    private UIElement focused;

    /** Indicates if the child list may be modified */
    public boolean modifiable;

    /**
     * Creates a default CompositeComponent.
     */
    public CompositeComponent() {
        // Defaults to an interactive component with no name and no layout.
        this(true);
    }

    /**
     * Creates a CompositeComponent with the given interactivity flag.
     * @param interactive true to enable focus and user interaction
     */
    public CompositeComponent(boolean interactive) {
        this(null, interactive, null);
    }

    /**
     * Creates a CompositeComponent with the given layout algorithm.
     * @param layout the layout to use
     */
    public CompositeComponent(final Layout layout) {
        this(null, true, layout);
    }

    /**
     * Creates a CompositeComponent with the given name, layout, and interaction flag.
     * @param name the component name
     * @param interactive true to allow interaction
     * @param layout the layout algorithm
     */
    public CompositeComponent(String name, boolean interactive, Layout layout) {
        super(name, interactive);
        this.layout = layout;
        // Children may be changed until modifiable is cleared. After that every mutator returns
        // early and leaves the list untouched.
        modifiable = true;
    }

    /**
     * Gets the count of child components.
     *
     * @return int the child count
     */
    public final int childCount() {
        return children.size();
    }

    /**
     * Returns the component at the given index.
     *
     * @param index the index of the component to return
     * @return the child component instance
     */
    public final UIElement childAt(int index) {
        return (UIElement) children.elementAt(index);
    }

    /**
     * Sets the child component at the given index.
     *
     * @param element the child to set
     * @param index the index at which to set the child
     *
     * @return the child component set
     */
    public final UIElement setChildAt(UIElement element, int index) {
        // While locked, the element is returned but neither stored nor given this as its parent.
        if (!modifiable) {
            return element;
        }

        // Replaces an existing slot, so index must be below childCount(). The replaced child keeps
        // its parent reference, but focus on it or inside it is dropped, as in removeChild.
        final UIElement replaced = (UIElement) children.elementAt(index);
        if (focused != null && replaced != null && replaced != element
                && (focused == replaced || focused.hasAncestor(replaced))) {
            focused = null;
        }
        children.setElementAt(element, index);

        if (element != null) {
            element.parent = this;
        }
        return element;
    }

    /**
     * Removes the child at the given index.
     * @param index the child index to remove
     */
    public final void removeChildAt(int index) {
        if (!modifiable) {
            return;
        }

        // Null slots are possible because addChild and setChildAt accept null.
        final UIElement element = (UIElement) children.elementAt(index);

        if (element != null) {
            // A non-null child goes through removeChild so focus and parent are cleared. This
            // removes its first occurrence, which may be at another index if it was added twice.
            removeChild(element);
        } else {
            // A null slot has no parent or focus to clear, so it is dropped by index.
            children.removeElementAt(index);
        }
    }

    /**
     * Removes all children from this container.
     */
    public final void removeAllChildren() {
        if (!modifiable) {
            return;
        }

        // Always removes index 0, and each call shrinks the list by one. The modifiable check above
        // means this loop always ends.
        while (children.size() > 0) {
            removeChildAt(0);
        }

        focused = null;
    }

    /**
     * Removes the given child component.
     *
     * @param element the component to remove
     */
    public final void removeChild(UIElement element) {
        if (!modifiable) {
            return;
        }

        if (focused != null) {
            // Focus is dropped when it was on the removed child or on anything nested inside it.
            if (focused == element || focused.hasAncestor(element)) {
                focused = null;
            }
        }

        // The parent is cleared only if the element really was a child here.
        if (children.removeElement(element)) {
            element.parent = null;
        }
    }

    /**
     * Gets the index of the given child element.
     *
     * @param e the element to find
     * @return int if found, -1 if not
     */
    public final int indexOfChild(UIElement e) {
        return children.indexOf(e);
    }

    /**
     * Adds the given child component.
     *
     * @param element the child component to add
     * @return the child component added
     */
    public final UIElement addChild(UIElement element) {
        if (!modifiable) {
            return element;
        }

        children.addElement(element);

        if (element != null) {
            element.parent = this;
        }

        return element;
    }

    /**
     * Adds an array of child components to this container.
     *
     * @param items the child components to add
     * @return this container
     */
    public final CompositeComponent addChildren(final UIElement[] items) {
        if (!modifiable) {
            return this;
        }

        // Null items become null slots; a null array throws NullPointerException.
        for (final UIElement item : items) {
            addChild(item);
        }

        return this;
    }

    /**
     * Adds a child group container with elements 
     * corresponding to the given list of components.
     *
     * @param list the components to add to this list
     * @return the group container
     */
    public final CompositeComponent addGroup(UIElement[] list) {
        if (!modifiable) {
            // Returns null when locked, unlike addChildren, which returns this.
            return null;
        }

        // The new group has no layout, so its setBounds does nothing until one is assigned.
        final CompositeComponent container = new CompositeComponent();
        container.addChildren(list);
        addChild(container);
        return container;
    }

    /**
     * Sets this component's bounds and recalculates the
     * layout of all nested components.
     *
     * @param x the horizontal position
     * @param y the vertical position
     * @param width the width to set
     * @param height the height to set
     */
    public void setBounds(int widthMode, int width, int heightMode, int height) {
        if (layout != null) {
            // Without a layout the bounds are ignored entirely.
            layout.layoutCells(this, 0, 0, widthMode, width, heightMode, height);
        }
    }

    /**
     * Draws this component's child components.
     *
     * @param g the graphics context to use
     * @param x the horizontal position
     * @param y the vertical position
     * 
     * @see UIElement#paint(GraphicsContext)
     */
    public void paintContent(GraphicsContext g, final int x, final int y) {
        // x and y are not used here; each non-null child paints itself in list order.
        final int size = children.size();

        for (int i = 0; i < size; i++) {
            UIElement element = (UIElement) children.elementAt(i);

            if (element != null) {
                element.paint(g);
            }
        }
    }

    /**
     * Sets this component's selection state.
     *
     * @param isSelected if this component was selected
     */
    public void setSelected(final boolean isSelected) {
        // A leaf is selected together with its whole subtree. Otherwise only this component's own
        // state changes, and deselecting also drops the focused child.
        if (leaf) {
            this.select(isSelected);
        } else {
            super.setSelected(isSelected);

            if (!isSelected) {
                focused = null;
            }
        }
    }

    /**
     * Records the given child as focused if it is selected
     * and this component is not a leaf.
     *
     * @param element the child element
     */
    public final void onChildSelectionChanged(UIElement element) {
        // The child becomes focus only if it is still selected and this is not a leaf.
        // Whole-component selection ends either way.
        focused = (!leaf && element.selected) ? element : null;
        wholeSelected = false;
    }

    /**
     * Selects or deselects this component and all of its children as a whole.
     *
     * @param isSelected the new selection flag
     */
    public final void select(final boolean isSelected) {
        super.setSelected(isSelected);
        // While selected as a whole, findChild returns null and getSelected returns this, so
        // children are not navigated one by one.
        wholeSelected = isSelected;
        focused = null;

        final int size = children.size();

        for (int i = 0; i < size; i++) {
            final UIElement element = (UIElement) children.elementAt(i);

            if (element != null) {
                element.select(isSelected);
            }
        }
    }

    /**
     * Deselects this handler and its child handlers.
     */
    public final void deselect() {
        super.deselect();

        final int size = children.size();

        for (int i = 0; i < size; i++) {
            final UIElement element = (UIElement) children.elementAt(i);

            if (element != null) {
                element.deselect();
            }
        }
    }

    /**
     * Called to find the UIElement that should be focused based on the
     * supplied key event.
     * 
     * @param key
     *            movement key being pressed
     * @return the element to focus, or null
     */
    public final UIElement findChild(final int key) {
        // Navigation does not descend while the whole component is selected.
        if (wholeSelected) {
            return null;
        }

        if (leaf) {
            return this;
        }

        // RIGHT and DOWN move forward through the children
        final boolean forward =
                key == Canvas.RIGHT || key == Canvas.DOWN;

        final int size = children.size();
        // Starts at the focused child itself, so it gets the key first and may move within its own
        // children. Without focus, a backward key on 4 children visits 3, 2, 1, 0. If the focused
        // child is no longer in the list, indexOf gives -1 and nothing is visited.
        final int start = focused == null
                ? (forward ? 0 : size - 1)
                : children.indexOf(focused);

        final int step = forward ? 1 : -1;

        UIElement element;
        UIElement interactive;

        // Stops at either end of the list; there is no wraparound.
        for (int i = start; i >= 0 && i < size; i += step) {
            element = (UIElement) children.elementAt(i);

            if (element != null && element.isInteractive()) {
                // Recursively get selected item
                if ((interactive = element.findChild(key)) != null) {
                    return interactive;
                }
            }
        }

        return null;
    }

    public final UIElement getSelected() {
        if (wholeSelected) {
            // The whole component counts as the selection while selected as a whole.
            return this;
        }

        // Recursively get selected item
        if (focused != null) {
            return focused.getSelected();
        }

        // With no focused child, this is reported only if it is itself selected.
        return selected ? this : null;
    }

    public final UIElement childAt(final int x, final int y) {
        // A leaf claims every hit itself without asking its children.
        if (leaf) {
            return this;
        }

        UIElement element, interactive;
        final int size = children.size();

        for (int i = 0; i < size; i++) {
            element = (UIElement) children.elementAt(i);

            if (element != null) {
                // Recursively scan all child elements
                if ((interactive = element.findAt(x, y)) != null) {
                    return interactive;
                }
            }
        }

        // Falls back to this container when no child claims the point.
        return this;
    }

    /**
     * Keys go down the focus path to the focused child.
     */
    public boolean keyPressed(int keyCode, int gameAction) {
        return focused != null && focused.keyPressed(keyCode, gameAction);
    }

    public final void onFocus() {
        if (focused != null) {
            // Focus is passed on only to the focused child; with none, nothing happens.
            focused.onFocus();
        }
    }
}
