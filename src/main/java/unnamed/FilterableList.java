package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A filterable list control with optional search/settings dual item layout
 */
public class FilterableList extends SearchableList {

    // The list contents
    SearchableList view = this;

    // An optional filter, only used if a matcher is set
    ItemFilter matcher;
    SearchHeader filterField;

    Object lastSelected = new Object(); // Item last reported as selected

    // The message to display in case the list is empty
    public String emptyMessage = "The list is empty";

    // Create a list without header component or model
    public FilterableList() {
        this(null, null);
    }

    public FilterableList(UIElement searchBar, ItemFactory loader) {

        // Add header with the optional first component
        setFirst(searchBar);

        setModel(loader);

        // The search/clear commands are the menu's Search and ClearFilter, taken by setScreenId.
    }

    // Set the filter used to match list items against the filter text; null
    // removes the filter field.
    public final void setMatcher(ItemFilter matcher) {
        this.matcher = matcher;
        filter = matcher;
        // A non-null matcher always installs a new SearchHeader and adds the search command;
        // calling again replaces the previous field.
        if (this.matcher != null) {
            filterField = new SearchHeader(this);
            searchBox = filterField;
            setFirst(filterField);
        }
        else if (filterField != null) {
            setFirst(null);
            filterField = null;
            searchBox = null;
            clearCommand.disable();
        }
        else return;
        searchCommand.setEnabled(this.matcher != null);
    }

    // Reload the item list in the background using the current filter text.
    // The clear command is shown while text is not empty.
    public void applyFilter(final String text) {

        Bootstrap.runTask(new NamedTask("UIList.filter") {
            public final void run() { try {
                // Reloading with the same factory re-reads the filter text from the field, so the
                // new text must already be in the field before this runs.
                view.refresh();
                if (text != null && text.length() > 0) {
                    clearCommand.enable();
                }
                else {
                    clearCommand.disable();
                }
            } catch (Throwable t) { Bootstrap.getScreenManager().handleError(t); }}
        });
    }

    // Set the item factory and reload the list from its collection
    public final void setModel(final ItemFactory factory) {
        if (factory != null) setModel(new ItemProvider() {
            public ItemCollection getModel() { return factory.getModel(); }
            public UIElement createItemView(Object item) { return factory.createItem(item); }
        });
        // The list registers itself with the factory's collection each time a model is set; the
        // collection decides what a repeated add does.
        if (factory != null && factory.getModel() != null) {
            factory.getModel().add(this);
        }
    }

    // Set the components shown in the header
    public final void setSearchBarItems(UIElement left, UIElement right) {
        setFirst(left);
        setChildAt(right, 2);
        requestRepaint();
        relayout();
    }

    // Move the cursor by count rows
    public final void scrollBy(int count) {
        moveTo(getSelectedIndex(view) + count);
    }

    // Select the row at a filtered index, clamped into the list; selectRow takes the model's index
    private void moveTo(int cursor) {
        int itemCount = getItems(view).size();
        if (itemCount == 0) return;
        cursor = Math.min(cursor, itemCount - 1); // [0..itemCount-1]
        cursor = Math.max(cursor, 0);
        ItemCollection rows = getModel(view).getModel();
        for (int row = 0; row < rows.size(); row++) {
            if (rows.elementAt(row) == getItems(view).elementAt(cursor)) view.selectRow(row);
        }
    }

    // Select the nth element of the list
    public final void selectIndex(final int index) {

        // Before the list is on a screen the request is dropped, not queued.
        if (getCanvas() != null) runOnUi(new Runnable() {
            public final void run() {
                view.selectRow(index);
            }
        });
    }

    // Set the handler for list events, returning the previous one
    public final synchronized ScreenCallback setListener(ScreenCallback newHandler) {
        ScreenCallback oldHandler = listener;
        listener = newHandler;
        // Forces the next notifySelected to fire, since it skips calls whose item equals the
        // remembered one.
        lastSelected = new Object();
        return oldHandler;
    }

    // Any change reloads the list; the cursor keeps its index, clamped into the new window.
    public final void insertItem(int pos) {
        view.refresh();
    }

    public final void updateItem(int pos) {
        view.refresh();
    }

    public final void removeItem(int pos) {
        view.refresh();
    }

    // Refresh the entire list, can be called to update visible components
    public final void refreshOnUi() {
        runOnUi(new Runnable() {
            public final void run() {
                view.refresh();
            }
        });
    }

    // Scroll the list according to up/down key or softkey events. Returns true
    // if we have consumed the event, or false otherwise.
    public final boolean keyPressed(int keyCode, int gameAction) {

        // Returning false lets the caller handle the key instead.
        if (!enabled) { // Not interested in key events when disabled
            return false;
        }

        UIElement first = childAt(0);
        UIElement second = childAt(2);
        boolean reverse = false;
        UIElement toFocus = null;

        // First header component focused: leave it towards the list
        if (first != null && first.selected) {
            switch(gameAction) {
            case Canvas.DOWN:
            case Canvas.RIGHT:
                // Entering the list from the top header always lands on row 0, from the bottom
                // header on the last row.
                moveTo(0);
                UIElement.switchSelection(first.getSelectedComponent(), view);
                relayout();
                break;
            case Canvas.FIRE:
                return first.keyPressed(keyCode, gameAction);
            }
        } // Second header component focused: leave it towards the list
        else if (second != null && second.selected) {
            switch(gameAction) {
            case Canvas.UP:
            case Canvas.LEFT:
                // On an empty list this asks for row -1, which moveTo ignores.
                moveTo(getItems(view).size() - 1);
                UIElement.switchSelection(second.getSelectedComponent(), view);
                relayout();
                break;
            case Canvas.FIRE:
                return second.keyPressed(keyCode, gameAction);
            }
        } // If not, start with list view
        else {

            // If we are leaving the list in either direction, check if the
            // header component in that direction can take the focus.
            if (((gameAction == Canvas.UP || gameAction == Canvas.LEFT)
                &&  getSelectedIndex(view) <= 0)) {
                toFocus = first;
                reverse = false;
            }
            else if (((gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT)
                &&  getSelectedIndex(view) == getItems(view).size() - 1)) {
                toFocus = second;
                reverse = true;
            }
            // Focus leaves the list only at its edges and only if the header component accepts it;
            // otherwise the key falls through to normal navigation.
            if (toFocus != null && toFocus.isInteractive()) {
                toFocus = toFocus.findChild(reverse ? Canvas.UP : Canvas.DOWN);

                // Transfer focus from list
                if (toFocus != null) {
                    UIElement.switchSelection(view.getSelected(), toFocus);
                    relayout();
                    return true;
                }
            }

            // Handle list navigation
            switch(gameAction) {
            case Canvas.UP:
                super.keyPressed(keyCode, gameAction);
                break;
            case Canvas.LEFT:
                // LEFT and RIGHT page by the count of fully visible rows so a partly hidden row
                // stays on screen after the move.
                scrollBy(-getVisibleItems(view).size());
                break;
            case Canvas.RIGHT:
                scrollBy(getVisibleItems(view).size());
                break;
            case Canvas.DOWN:
                super.keyPressed(keyCode, gameAction);
                break;
            case Canvas.FIRE:
                view.activateSelected();
                break;
            default:
                // Other keys go to the view, which reports them to the listener and returns false.
                return super.keyPressed(keyCode, gameAction);
            }
        }

        return true;
    }

    // Return the currently selected component or null
    public final UIElement getSelectedComponent() {
        return view.getSelected();
    }

    // Notify the listener that the selected item was clicked
    public final void fireItemClicked() {
        view.activateSelected();
    }

    // Return the data object associated w/ the currently selected item or null
    public final Object getSelectedData() {
        return view.getSelectedItem();
    }
}
