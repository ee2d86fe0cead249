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
     * Append child entry.
     * @param child the new entry
     */
    void add(final SearchableList child);

}
