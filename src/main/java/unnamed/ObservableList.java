/*
 * Sorted collection, ordered by the given ItemOrder, that refreshes one attached SearchableList
 * after each change while autoRefresh is on. Its operations synchronize on the list itself.
 */
package unnamed;

public final class ObservableList implements ItemCollection {
    private boolean autoRefresh = true;
    private SearchableList screen = null;
    private SortedVector items = null;

    public ObservableList(ItemOrder order) {
        this.items = new SortedVector(order);
    }

    /**
     * Attaches the screen to refresh and replaces any earlier one. An argument whose static type
     * is SearchableList selects this overload, not add(Object).
     */
    public final void add(SearchableList screen) {
        this.screen = screen;
    }

    /**
     * Returns the previous setting, so a caller can batch several changes and then restore it.
     */
    public final boolean setAutoRefresh(boolean autoRefresh) {
        boolean previous = this.autoRefresh;
        this.autoRefresh = autoRefresh;
        return previous;
    }

    public final synchronized boolean isEmpty() {
        return this.items.size() == 0;
    }

    public final synchronized int size() {
        return this.items.size();
    }

    public final synchronized Object elementAt(int idx) {
        return this.items.get(idx);
    }

    public final synchronized void add(Object item) {
        this.items.add(item);
        this.refreshScreen();
    }

    public final synchronized void remove(Object item) {
        // Removing an absent item changes nothing and skips the refresh.
        if (this.items.indexOf(item) >= 0) {
            this.items.remove(item);
            this.refreshScreen();
        }

    }

    public final synchronized void clear() {
        this.items.clear();
        this.refreshScreen();
    }

    public final synchronized void refreshScreen() {
        if (this.screen != null && this.autoRefresh) {
            this.screen.refresh();
        }

    }
}
