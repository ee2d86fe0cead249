package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

/**
 * A filterable list control with optional search/settings dual item layout
 */
public class FilterableList extends ContainerItem {

    // The list contents
    ItemListView view;

    // Header with up to two components
    private DualItemLayout searchBar;

    // An optional filter, only used if a matcher is set
    KeyValueFilter matcher;
    SearchHeader filterField;

    // Search and clear filter commands
    Command searchCommand;
    Command clearCommand;

    // Handler to notify of events of interest
    public UiCallback listener3;

    Object lock = new Object(); // Item last reported as selected

    // The message to display in case the list is empty
    public String emptyMessage = "The list is empty";

    // Create a list without header component or model
    public FilterableList() {
        this(null, null);
    }

    public FilterableList(UiComponent searchBar, ItemFactory loader) {

        super("list", true);

        // Add list view component to hold item nodes
        view = new ItemListView(this);
        setContent(view);

        // Add header with the optional first component
        this.searchBar = new DualItemLayout(searchBar, null);
        setHeader(this.searchBar);

        setModel(loader);

        // Common search/clear commands
        searchCommand = new Command(Localization.get("Command.Search"), Command.SCREEN, -1);
        clearCommand = new Command(Localization.get("Command.ClearFilter"), Command.SCREEN, -2);
        // The handler compares commands by identity, so these two objects must stay the ones added
        // to and removed from the item.
        setCommandHandler(new FilterCommandListener(this));
    }

    // Set the filter used to match list items against the filter text; null
    // removes the filter field.
    public final void setMatcher(KeyValueFilter matcher) {
        this.matcher = matcher;
        // A non-null matcher always installs a new SearchHeader and adds the search command;
        // calling again replaces the previous field.
        if (this.matcher != null) {
            filterField = new SearchHeader(this);
            searchBar.setFirst(filterField);
        }
        else if (filterField != null) {
            searchBar.setFirst((UiComponent)null);
            filterField = null;
            addCommand(clearCommand);
        }
        else return;
        addCommand(searchCommand);
    }

    // Get the current filter text
    public final String getFilterText() {
        return (filterField != null ? filterField.getFilterText() : null);
    }

    // Reload the item list in the background using the current filter text.
    // The clear command is shown while text is not empty.
    public final void applyFilter(final String text) {

        // Without an executor the filter is silently not applied and the command set is left
        // unchanged.
        AsyncTaskExecutor pool = UiComponent.getExecutor();
        if (pool != null) pool.add(new TimedTask("UIList.filter") {
            public final void run() { try {
                // Reloading with the same factory re-reads the filter text from the field, so the
                // new text must already be in the field before this runs.
                setModel(view.model);
                if (text != null && text.length() > 0) {
                    addCommand(clearCommand);
                }
                else {
                    removeCommand(clearCommand);
                }
            } catch (Throwable t) { Application.getInstance().handleError(t); }}
        });
    }

    // Set the item factory and reload the list from its collection
    public final void setModel(ItemFactory factory) {
        view.setModelAndReload(factory);
        // The list registers itself with the factory's collection each time a model is set; the
        // collection decides what a repeated add does.
        if (factory != null && factory.getDisplay2() != null) {
            factory.getDisplay2().add(this);
        }
    }

    // Set the components shown in the header
    public final void setSearchBarItems(UiComponent left, UiComponent right) {
        searchBar.setFirst(left);
        searchBar.setSecond(right);
        refresh();
        updateParentBounds();
    }

    // Move the cursor by count rows
    public final void scrollBy(int count) {
        view.moveCursor(count, false);
    }

    // Select the nth element of the list
    public final void selectIndex(final int index) {

        // Before the list is on a screen the request is dropped, not queued.
        if (getScreen() != null) runOnUi(new Runnable() {
            public final void run() {
                view.moveTo(index);
            }
        });
    }

    // Set the handler for list events, returning the previous one
    public final synchronized UiCallback setListener(UiCallback newHandler) {
        UiCallback oldHandler = listener3;
        listener3 = newHandler;
        // Forces the next notifySelected to fire, since it skips calls whose item equals the
        // remembered one.
        lock = new Object();
        return oldHandler;
    }

    // Adding an item at or above the cursor also moves the cursor down.
    public final void insertItem(int pos) {
        view.addItem(pos);
    }

    public final void updateItem(int pos) {
        view.updateItem(pos);
    }

    public final void removeItem(int pos) {
        view.removeItem(pos);
    }

    // Refresh the entire list, can be called to update visible components
    public final void refresh2() {
        runOnUi(new Runnable() {
            public final void run() {
                view.refreshAll();
            }
        });
    }

    // Scroll the list according to up/down key or softkey events. Returns true
    // if we have consumed the event, or false otherwise.
    public final boolean isVisibleAt(int modifiers, int gameAction) {

        // Returning false lets the caller handle the key instead.
        if (disabled) { // Not interested in key events when disabled
            return false;
        }

        UiComponent first = searchBar.first;
        UiComponent second = searchBar.second;
        boolean reverse = false;
        UiComponent toFocus = null;

        // First header component focused: leave it towards the list
        if (first != null && first.selected) {
            switch(gameAction) {
            case Canvas.DOWN:
            case Canvas.RIGHT:
                // Entering the list from the top header always lands on row 0, from the bottom
                // header on the last row.
                view.moveTo(0);
                UiComponent.moveFocus(first.getSelectedComponent(), view);
                updateParentBounds();
                break;
            case Canvas.FIRE:
                return first.isVisibleAt(modifiers, gameAction);
            }
        } // Second header component focused: leave it towards the list
        else if (second != null && second.selected) {
            switch(gameAction) {
            case Canvas.UP:
            case Canvas.LEFT:
                // On an empty list this asks for row -1, which moveCursor clamps to 0.
                view.moveTo(view.items.size() - 1);
                UiComponent.moveFocus(second.getSelectedComponent(), view);
                updateParentBounds();
                break;
            case Canvas.FIRE:
                return second.isVisibleAt(modifiers, gameAction);
            }
        } // If not, start with list view
        else {

            // If we are leaving the list in either direction, check if the
            // header component in that direction can take the focus.
            if (((gameAction == Canvas.UP || gameAction == Canvas.LEFT)
                &&  view.isAtTop())) {
                toFocus = searchBar.first;
                reverse = false;
            }
            else if (((gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT)
                &&  view.isAtBottom())) {
                toFocus = searchBar.second;
                reverse = true;
            }
            // Focus leaves the list only at its edges and only if the header component accepts it;
            // otherwise the key falls through to normal navigation.
            if (toFocus != null && toFocus.isFocusable()) {
                toFocus = toFocus.getFocusTarget(reverse);

                // Transfer focus from list
                if (toFocus != null) {
                    UiComponent.moveFocus(view.getSelectedComponent(), toFocus);
                    updateParentBounds();
                    return true;
                }
            }

            // Handle list navigation
            switch(gameAction) {
            case Canvas.UP:
                view.moveCursor(-1, false);
                break;
            case Canvas.LEFT:
                // LEFT and RIGHT page by the count of fully visible rows so a partly hidden row
                // stays on screen after the move.
                view.moveCursor(-view.getVisibleCount(), false);
                break;
            case Canvas.RIGHT:
                view.moveCursor(view.getVisibleCount(), false);
                break;
            case Canvas.DOWN:
                view.moveCursor(1, false);
                break;
            case Canvas.FIRE:
                view.fireItemClicked();
                break;
            default:
                // Other keys go to the view, which reports them to the listener and returns false.
                return view.isVisibleAt(modifiers, gameAction);
            }
        }

        return true;
    }

    // Return the currently selected item or null
    public final UiComponent getSelectedItem() {
        return view.getSelectedItem();
    }

    // Return the currently selected component or null
    public final UiComponent getSelectedComponent() {
        return view.getSelectedComponent();
    }

    // Notify the listener that the selected item was clicked
    public final void fireItemClicked() {
        view.fireItemClicked();
    }

    // Return the data object associated w/ the currently selected item or null
    public final Object getSelectedData() {
        return view.getSelectedData();
    }
}
