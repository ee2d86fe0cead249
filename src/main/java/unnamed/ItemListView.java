package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A UI component that displays a potentially large number of items, creating
 * components only for the rows currently visible.
 */
public final class ItemListView extends UiComponent {

    ItemFactory model;
    Vector items;
    /**
     * indexMap[i] is the collection index of items[i]; it is ascending, with one entry per shown
     * item.
     */
    private int[] indexMap; // Original model index of each shown item

    public int cursor;
    public int firstVisible;
    public int lastVisible;

    public int visibleCount;
    public int usedHeight;
    public ListNode firstNode;
    public ListNode lastNode;

    private final FilterableList owner;

    ItemListView(FilterableList owner) {
        super("list", true);
        this.owner = owner;
    }

    // Collect the items of the factory that match the filter, then apply them
    // on the UI thread and run the handler.
    private void reloadItems(final ItemFactory factory, final Runnable runnable) {

        String filter = null;
        // A null factory or collection yields an empty list rather than an error.
        IndexedCollection display = factory == null ? null :
            factory.getModel();
        final Vector filteredItems = new Vector();
        Vector indexVector = new Vector();

        if (display != null) {
            filter = owner.getFilterText();
            // The collection is locked while it is scanned so size and elements stay consistent;
            // the result is applied later on the UI thread.
            synchronized(display) {
                int s = display.size();
                for (int i = 0; i < s; i++) {
                    Object o = display.elementAt(i);
                    // A null filter text keeps every item; a non-null text needs a matcher, which
                    // is set whenever the filter field exists.
                    if (filter == null ||
                        owner.matcher.accept(filter, o)) {
                        filteredItems.addElement(display.elementAt(i));
                        indexVector.addElement(new Integer(i));
                    }
                }
            }
        }

        // Copy integer array
        final int[] indexArray = new int[indexVector.size()];
        for (int i = 0, l = indexArray.length; i < l; i++) {
            indexArray[i] = ((Integer)indexVector.elementAt(i)).
                intValue();
        }

        // Apply the results to UI, on completion run handler
        runOnUi(new Runnable() {
            public final void run() {
                model = factory;
                items = filteredItems;
                indexMap = indexArray;
                runnable.run();
            }
        });
    }

    // Set the model and reload the list
    void setModelAndReload(ItemFactory factory) {
        reloadItems(factory, new Runnable() {
            public final void run() {
                reset();
                // The listener always gets onShow first, then onHide if rows exist, so the last
                // call reflects the current state.
                fireListEmpty();
                if (items.size() > 0) {
                    fireListNotEmpty();
                }
           }
        });
    }

    private void fireListEmpty() {
        final UiCallback l = owner.listener3;
        AsyncTaskExecutor pool = getExecutor();
        if (l != null && pool != null) pool.add(
            new TimedTask("UIList.listEmpty") {
                public final void run() {
                    l.onShow();
                }
            });
    }

    private void fireListNotEmpty() {
        final UiCallback l = owner.listener3;
        AsyncTaskExecutor pool = getExecutor();
        if (l != null && pool != null) pool.add(
            new TimedTask("UIList.listNotEmpty") {
                public final void run() {
                    l.onHide();
                }
            });
    }

    public final void setBounds(int left, int top, int width, int height) {
        super.setBounds(left, top, width, height);
        // Re-lays out the visible rows for the new size without moving the cursor.
        owner.view.moveCursor(0, true);
    }

    public final void paintContent(Painter g) {

        // Display message if the list is empty
        if (visibleCount == 0) {

            Font font = getFont();
            String empty = null;
            synchronized(this) {
                empty = owner.emptyMessage;
            }
            String[] lines = TextFormat.wrap(empty, font, width);
            int line = font.getHeight();
            // Places the message block a third of the way down the free space, never above the
            // top. Example: height 90, 2 lines of 15 gives y = 20.
            int y = Math.max((height - (line * lines.length)) / 3, 0);
            g.setColor(getFgColor());
            g.setFont(font);
            for (String l : lines) {
                if (l != null)
                    g.drawString(l, width / 2, y, Graphics.TOP | Graphics.HCENTER);
                y += line;
            }
            return;
        }

        int c = getBorderColor();

        // First, draw separator above first entry
        ListNode first = owner.view.firstNode;
        if (first != null) {
            UiComponent n = first.widget;
            int top = n.locY - 1;
            g.setColor(c);
            g.drawLine(n.locX, top, n.getRight(), top);
        }

        // Paint the widgets and draw a separator below each
        for (ListNode i = first; i != null; i = i.next) {
            i.widget.paint2(g);
            UiComponent n = i.widget;
            int bottom = n.getBottom();
            g.setColor(c);
            g.drawLine(n.locX, bottom, n.getRight(), bottom);
        }

        // Paint a scroll bar on the right
        paintScrollbar(g);
    }

    private void paintScrollbar(Painter g) {

        int total = items.size();
        int thumb = owner.view.visibleCount;

        // Paint the scroll bar background, then a knob showing the position of
        // the visible rows
        int[] bg = getIntArrayAttribute("scrollbar.colors");
        int[] nob = getIntArrayAttribute("scrollbar.nob.colors");
        g.drawColors(bg, width - bg.length, 0, height);
        if (total > 0) {
            // Knob length and offset scale with the share of rows shown. Example: height 100, 5 of
            // 40 rows from row 20 gives length 12 and offset 50.
            int length = (height * thumb) / total;
            int offset = (height * owner.view.firstVisible) / total;

            // The knob is at least 10 pixels, grown about its centre and then clamped inside the
            // bar.
            if (length < 10) {
                offset -= (10 - length) / 2;
                length = 10;
            }

            if (offset < 0) {
                offset = 0;
            }

            if (offset + length > height) {
                offset = height - length;
            }
            g.drawColors(nob, width - nob.length, offset, offset + length);
        }
    }

    public final UiComponent getSelectedItem() {
        ListNode node = nodeAt(cursor);
        return node != null ? node.widget : null;
    }

    public final UiComponent getSelectedComponent() {
        ListNode node = nodeAt(cursor);
        return node != null ? node.widget : null;
    }

    // Return the data of the selected row or null
    Object getSelectedData() {
        ListNode node = nodeAt(cursor);
        return node != null ? node.item : null;
    }

    // Return true if the list cursor is in the first row
    boolean isAtTop() {
        return visibleCount == 0 || cursor == 0;
    }

    // Return true if the list cursor is in the last row
    boolean isAtBottom() {
        return visibleCount == 0 || cursor == items.size() - 1;
    }

    // Return the number of visible rows, adjusting down if the first or last
    // row is partially obscured.
    public final int getVisibleCount() {
        // Deduct for partially obscured item, if any
        int count = visibleCount;
        // One row is deducted only if more than one is shown and the first starts above or the
        // last ends below the view.
        if (visibleCount > 1 && firstNode != null && lastNode != null &&
            (firstNode.widget.locY < locY || lastNode.widget.locY +
            lastNode.widget.height > locY + height)) {
            count--;
        }
        return count;
    }

    public final void fireItemClicked() {
        final UiCallback l = owner.listener3;
        final AsyncTaskExecutor pool = getExecutor();
        if (l != null && pool != null) {
            ListNode current = nodeAt(cursor);
            if (current != null) {
                final Object selected = current.item;
                pool.add(new TimedTask("UIList.itemClicked") {
                    public final void run() {
                        l.onRemoved(selected);
                    }
                });
            }
        }
    }

    // Pass key events to the listener together with the selected item; the
    // event is not consumed.
    public final boolean isVisibleAt(final int keyCode, int gameAction) {

        final UiCallback l = owner.listener3;
        final AsyncTaskExecutor pool = getExecutor();
        if (l != null && pool != null) {
            ListNode current = nodeAt(cursor);
            final Object selected = current != null ? current.item : null;
            pool.add(new TimedTask("UIList.keyPressed") {
                public final void run() {
                    l.onChanged(selected, keyCode);
                }
            });
        }
        return false;
    }

    // Move the cursor to the given row
    public final void moveTo(int index) {
        moveCursor(index - cursor, false);
    }

    // Move the selection down or up by amount rows. moveCursor(-getVisibleCount(), false)
    // means to move up one page.
    public final void moveCursor(int amount, boolean reload) {

        // The returned time is not used.
        System.currentTimeMillis();

        // Make sure we have been placed
        if (width == 0 || height == 0) return;

        // Nothing to lay out if the list is empty
        int itemCount = items == null ? 0 : items.size();
        if (itemCount == 0) {
            firstVisible = lastVisible = visibleCount = 0;
            firstNode = lastNode = null;
            updateParentBounds();
            return;
        }

        // First remove the highlighted background
        ListNode node = reload ? null : nodeAt(cursor);
        if (node != null) {
            node.widget.updateSelected(false);
        }

        // Find new cursor position
        int oldCursor = cursor;
        cursor += amount; // Range is
        cursor = Math.min(cursor, itemCount - 1); // [0..itemCount-1]
        cursor = Math.max(cursor, 0);

        // Leave room for the scroll bar
        int bg[] = getIntArrayAttribute("scrollbar.colors");
        int scrollbarLeft = width - bg.length;

        // Do we need to redraw? If the cursor is outside the active area we have
        // to, if the cursor is inside we can get away with moving the painted
        // selection frame
        boolean doFill = cursor < firstVisible || visibleCount == 0 || reload;
        if (doFill || cursor > lastVisible) {

            // If we move up, we want to have the new cursor position in the top
            // row. Else we want it in the bottom row.
            int position = (doFill ? firstVisible : lastVisible) + amount;
            fillNodes(doFill, position, scrollbarLeft, reload);

            // If the new cursor would be outside the fill range, reposition it to
            // the edge
            cursor = Math.max(cursor, firstVisible);
            cursor = Math.min(cursor, lastVisible);
            repositionNodes(doFill && cursor != lastVisible);
            updateParentBounds();
        } // Cursor reached the first or last visible row: align to that edge
        else if (cursor == firstVisible) {
            repositionNodes(true);
            updateParentBounds();
        }
        else if (cursor == lastVisible) {
            repositionNodes(false);
            updateParentBounds();
        } // Else, if we hopped to a different row, update the two rows.
        else if (oldCursor != cursor) {
            ListNode oldNode = nodeAt(oldCursor);
            ListNode newNode = nodeAt(cursor);
            // Only the two rows whose highlight changes are refreshed.
            oldNode.widget.updateParentBounds();
            newNode.widget.updateParentBounds();
        }

        // Focus the now selected row
        ListNode selectedNode = nodeAt(cursor);
        if (selectedNode != null && selected) {
            selectedNode.widget.updateSelected(true);
        }

        // If we are still focused, fire selection callback
        if (selectedNode != null && selected) {
            // notifySelected drops repeats, so moving onto the same item does not call the
            // listener again.
            notifySelected(selectedNode.item);
        }
    }

    public final void setSelected(boolean s) {
        if (selected != s) {
            ListNode current = nodeAt(cursor);
            if (current != null) {
                current.widget.updateSelected(s);
            }
            if (s && current != null) {
                notifySelected(current.item);
            }
        }
        if (!s) {
            // Losing focus always reports a null selection, so the listener can clear its state.
            notifySelected((Object)null);
        }
        super.setSelected(s);
    }

    // Notify the listener asynchronously when the selected item changes
    private final void notifySelected(final Object o) {
        final UiCallback l = owner.listener3;
        // Compared by identity: the same object is not reported twice in a row.
        if (l != null && owner.lastSelected != o) {
            owner.lastSelected = o;

            AsyncTaskExecutor pool = getExecutor();
            if (pool != null) pool.add(new TimedTask("itemSelected") {
                public final void run() {
                    l.onAdded(o);
                }
            });
        }
    }

    // Either align the first node to the top or, if the rows do not fit, the
    // last node to the bottom, and place the others one pixel apart.
    private void repositionNodes(boolean alignTop) {
        // Align bottom if needed
        if (!alignTop && usedHeight > height) {
            // Bottom alignment is used only when the rows overflow; rows that fit always align to
            // the top.
            int offset = height;
            for (ListNode current = lastNode; current != null;
                current = current.prev) {
                offset -= current.widget.height;
                current.widget.setLocation(0, offset);
                // One pixel between rows holds the separator drawn in paintContent.
                offset--; // Separator line
            }
        } // Or align top
        else {
            int offset = 0;
            for (ListNode current = firstNode; current != null;
                current = current.next) {
                current.widget.setLocation(0, offset);
                offset += current.widget.height + 1; // Separator line
            }
        }
    }

    // Build the chain of visible nodes from rowIndex, filling downwards first
    // if doFill is set, else upwards, then the other way while height is left.
    private void fillNodes(boolean doFill, int rowIndex, int width, boolean reload) {

        // Get upper and lower bounds
        int itemCount = items == null ? 0 : items.size();
        // The start row is clamped into [0, itemCount-1]; with no items it becomes 0 and the loops
        // do nothing.
        int position = Math.min(rowIndex, itemCount - 1);
        position = Math.max(position, 0);
        int firstIndex = position;
        int lastIndex = position;

        ListNode first = null;
        ListNode last = null;
        int used = 0;

        // Fill from selected node
        if (doFill) {

            // Fill to bottom
            for (int i = position; i < itemCount; i++) {
                ListNode n = appendNode(last, i, width, reload);
                if (first == null) first = n;
                if (n == null) {
                    break;
                }
                last = n;
                lastIndex = i;

                used += n.widget.height + 1; // Separator line
                // A row that ends past the bottom is still kept, so the last row may be partly
                // hidden.
                if (used >= height) {
                    break; // Bottom reached
                }
            }

            // Go back until we reached the top.
            if (used < height) {
                for (int i = firstIndex - 1; i >= 0; i--) {
                    ListNode n = prependNode(first, i, width, reload);
                    if (last == null) last = n;
                    if (n == null) {
                        break;
                    }
                    first = n;
                    firstIndex = i;

                    used += n.widget.height + 1; // Separator line
                    if (used >= height) {
                        break; // Top reached
                    }
                }
            }
        } // Fill backwards
        else {
            // Go back until we reached the top.
            for (int i = position; i >= 0; i--) {
                ListNode n = prependNode(first, i, width, reload);
                if (last == null) last = n;
                if (n == null) {
                    break;
                }
                first = n;
                firstIndex = i;

                used += n.widget.height + 1; // Separator line
                if (used >= height) {
                    break; // Top reached
                }
            }

            // And now fill to bottom if there is space left
            if (used < height) {
                for (int i = lastIndex + 1; i < itemCount; i++) {
                    ListNode n = appendNode(last, i, width, reload);
                    if (first == null) first = n;
                    if (n == null) {
                        break;
                    }
                    last = n;
                    lastIndex = i;

                    used += n.widget.height + 1; // Separator line
                    if (used >= height) {
                        break; // Bottom reached
                    }
                }
            }
        }
        // Remember values
        ListNode prev = null;
        ListNode next = null;
        usedHeight = used;
        firstVisible = firstIndex;
        lastVisible = lastIndex;
        firstNode = first;
        lastNode = last;

        // Cuts the chain at both ends so stale neighbours from an earlier fill are not walked.
        if (firstNode != null) {
            firstNode.prev = prev;
            lastNode.next = next;
            // Example: rows 4 to 9 shown gives visibleCount 6.
            visibleCount = lastVisible - firstVisible + 1;
        }
        else visibleCount = 0;
    }

    // Return the node for row pos following node, creating it if needed
    private ListNode appendNode(ListNode node, int pos, int width, boolean reload) {
        ListNode next;
        if (reload || node == null || node.next == null ) {
            // Existing nodes are reused for rows inside the old shown range; others get a new
            // widget from the model.
            if (reload || pos < firstVisible || pos > lastVisible || visibleCount <= 0) {
                Object item = items.elementAt(pos);
                UiComponent ui = model.createItem(item);
                ui.setParent(this);
                next = new ListNode(ui, item);
                // A new widget has no layout yet, so it is laid out below like a reload.
                reload = true;

                // The list item determines layout, size and look
                ui.setStyleName("list_element");
                // The second style follows the general one so even and odd rows can differ.
                ui.setStyleName(pos % 2 == 0 ? "list_even_element" :
                    "list_odd_element");
            }
            else next = nodeAt(pos);
            next.prev = node;
            if (node != null) {
                node.next = next;
            }
        }
        else next = node.next;
        if (reload && next != null) {
            next.widget.layout(1, width, 0, height);
        }
        return next;
    }

    // Return the node for row pos preceding node, creating it if needed
    private ListNode prependNode(ListNode node, int pos, int width, boolean reload) {
        ListNode prev;
        if (reload || node == null || node.prev == null) {
            if (reload || pos < firstVisible || pos > lastVisible || visibleCount <= 0) {
                Object item = items.elementAt(pos);
                UiComponent ui = model.createItem(item);
                ui.setParent(this);
                prev = new ListNode(ui, item);
                reload = true;

                // The list item determines layout, size and look
                ui.setStyleName("list_element");
                ui.setStyleName(pos % 2 == 0 ? "list_even_element" :
                    "list_odd_element");
            }
            else prev = nodeAt(pos);
            prev.next = node;
            if (node != null) {
                node.prev = prev;
            }
        }
        else prev = node.prev;
        if (reload && prev != null) {
            prev.widget.layout(1, width, 0, height);
        }
        return prev;
    }

    // Return the node at pos if it is in the visible range, else null
    private ListNode nodeAt(int pos) {
        ListNode current = null;
        int i = 0;
        // Rows outside the shown range have no node and give null.
        if (pos >= firstVisible && pos <= lastVisible) {
            for (current = firstNode, i = firstVisible; current != null && i < pos;
                current = current.next, i++) {
            }
        }
        return current;
    }

    // Return the original index of the item in position filtered, given the
    // current filter
    private final int originalIndex(int filtered) {
        // Positions past the end give -1, which never equals a collection index.
        return filtered < indexMap.length ? indexMap[filtered] : -1;
    }

    // Return the filtered (current model) index for position original
    private final int filteredIndex(int original) {
        int filtered = 0;
        for (int i = 0; i < indexMap.length; i++) {
            int value = indexMap[i];
            if (value < original) {
                filtered = i + 1;
            }
            else if (value == original) {
                return i;
            }
            else return filtered;
        }
        // Larger than every entry: the position is past the last shown item.
        return indexMap.length;
    }

    // Insert value at position and record its original index
    private final void insertAt(Object value, int position, int originalIndex) {
        items.insertElementAt(value, position);
        int[] r = new int[indexMap.length + 1];
        // Both copies skip empty ranges; the new entry is placed between them.
        if (position > 0)
            System.arraycopy(indexMap, 0, r, 0, position);
        if (position < indexMap.length)
            System.arraycopy(indexMap, position, r, position + 1, indexMap.length - position);
        r[position] = originalIndex;
        indexMap = r;
    }

    // Remove the item at position and its original index
    private final void removeAt(int position) {
        items.removeElementAt(position);
        int[] r = new int[indexMap.length - 1];
        if (position > 0)
            System.arraycopy(indexMap, 0, r, 0, position);
        if (position < indexMap.length)
            System.arraycopy(indexMap, position + 1, r, position, indexMap.length - position - 1);
        indexMap = r;
    }

    // Call this method whenever the list contents, not only the rendering, change.
    // On completion, all selection state is reset.
    private final void reset() {
        cursor = firstVisible = lastVisible = visibleCount = 0;
        firstNode = lastNode = null;
        refresh();
        moveCursor(0, true);
    }

    // Add the row, or if a filter is set and the value does not match the filter,
    // only update indexMap
    void addItem(final int position) {
        // The element is read now, on the calling thread, since the collection may change before
        // the UI runnable runs.
        final Object element = model.getModel().elementAt(position);
        runOnUi(new Runnable() {
            public final void run() {
                int pos = filteredIndex(position);
                String filter = owner.getFilterText();
                boolean show = owner.matcher == null || filter == null ||
                    owner.matcher.accept(filter, element);

                if (show) insertAt(element, pos, position); // Insert at local pos
                // Every later item moved one place down in the collection, so its recorded index
                // grows by one even when the new item is hidden.
                for (int i = show ? pos + 1 : pos; i < indexMap.length; i++) indexMap[i]++;
                if (show) {
                    // Keeps the same item under the cursor when a row is inserted at or above it.
                    if (cursor >= pos) cursor++;
                    moveCursor(0, true);
                    if (items.size() == 1) {
                        fireListNotEmpty();
                    }
                }
            }
        });
    }

    // Remove the row of an item removed from the model at position, if it is
    // shown, and update indexMap.
    void removeItem(final int position) {
        runOnUi(new Runnable() {
            public final void run() {
                int pos = filteredIndex(position);
                int removePos = originalIndex(pos); // -1 if out of range
                // The row is removed only if the found entry really is this collection index;
                // either way later indexes shift down by one.
                if (removePos == position) removeAt(pos);
                for (int i = pos; i < indexMap.length; i++) indexMap[i]--;
                if (removePos == position) {
                    if (cursor > pos) cursor--;
                    moveCursor(0, true);
                    if (items.size() == 0) {
                        fireListEmpty();
                    }
                }
            }
        });
    }

    // If the item matches the filter, update it. If it matches, but was previously
    // excluded by the filter, insert it at pos. If it did match, but now does not,
    // remove it.
    void updateItem(final int position) {
        final Object element = model.getModel().elementAt(position);
        runOnUi(new Runnable() {
            public final void run() {
                int pos = filteredIndex(position);
                int oldIndex = originalIndex(pos); // -1 if out of range
                boolean wasVisible = oldIndex == position;
                String filter = owner.getFilterText();
                boolean isVisible = owner.matcher == null || filter == null ||
                    owner.matcher.accept(filter, element);
                if (isVisible && wasVisible) {
                    // The element is replaced either way; a changed row outside the shown range
                    // needs no redraw.
                    items.setElementAt(element, pos);
                    if (firstVisible <= pos && pos <= lastVisible) {
                        moveCursor(0, true);
                    }
                }
                else if (isVisible && !wasVisible) {
                    insertAt(element, pos, position);
                    if (cursor >= pos) cursor++;
                    moveCursor(0, true);
                    if (items.size() == 1) {
                        fireListNotEmpty();
                    }
                }
                else if (wasVisible) {
                    removeAt(pos);
                    if (cursor > pos) cursor--;
                    moveCursor(0, true);
                    if (items.size() == 0) {
                        fireListEmpty();
                    }
                }
            }
        });
    }

    void refreshAll() {
        // The old size is kept so that listeners hear only of a change between empty and
        // non-empty.
        final int size = items.size();
        reloadItems(model, new Runnable() {
            public final void run() {
                refresh();
                moveCursor(0, true);

                // Update empty state
                int newSize = items.size();
                if (size == 0 && newSize > 0) {
                    fireListNotEmpty();
                }
                else if (size > 0 && newSize == 0) {
                    fireListEmpty();
                }
            }
        });
    }
}
