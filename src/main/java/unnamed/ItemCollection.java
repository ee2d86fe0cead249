package unnamed;

/**
 * Interface for a collection to add to.
 */
public abstract interface ItemCollection {
    
    /**
     * Collection size.
     * @return number of entries
     */
    int size();
    
    /**
     * Access entries.
     * @param index index
     * @return the child
     */
    Object elementAt(final int index);
    
    /**
     * Sets the list to notify of changes.
     * @param child the list showing this collection
     */
    void add(final SearchableList child);

}
