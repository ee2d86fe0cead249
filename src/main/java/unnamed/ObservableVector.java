package unnamed;

import java.util.Vector;

/**
 * A Vector that notifies a list whenever its contents change.
 *
 */
public final class ObservableVector extends Vector implements ItemCollection {

    /** The list notified of changes. */
    private SearchableList listener;
    
    /**
     * Indicates if updates should be triggered from this
     * list. Should be set to FALSE during mass updates.
     */
    private boolean notifying = true;

    //==========================================================================
    //                      Event Listeners
    //==========================================================================
    
    /**
     * Sets the list to notify of changes.
     * @param list the listener to set.
     */
    public final void add(SearchableList list) {
        // Holds a single listener, and a new call replaces the previous one. Null turns
        // notification off.
        listener = list;
    }

    /**
     * Enables or disables change notification.
     * @param flag true to notify of changes.
     * @return the previous setting.
     */
    public final boolean setNotifying(final boolean flag) {
        // Returns the old value so a batch can restore it: old = setNotifying(false), make the
        // changes, setNotifying(old), then fireChanged().
        final boolean previous = this.notifying;
        this.notifying = flag;
        return previous;
    }

    //==========================================================================
    //                      Vector Events
    //==========================================================================
    
    /**
     * Adds the given object to the end of this vector.
     * @param o the object to add.
     */
    public final synchronized void addElement(Object o) {
        super.addElement(o);
        fireChanged();
    }

    /**
     * Inserts the specified object as an element of this vector.
     * @param obj the object to add.
     * @param index the position at which to insert the object.
     */
    public final synchronized void insertElementAt(Object obj, int index) {
        super.insertElementAt(obj, index);
        fireChanged();
    }

    /**
     * Removes all of the elements from this vector.
     */
    public final synchronized void removeAllElements() {
        super.removeAllElements();
        fireChanged();
    }

    /**
     * Removes the given object from this vector.
     * @param o the object to remove.
     * @return TRUE if the object was removed.
     */
    public final synchronized boolean removeElement(Object o) {
        int index;

        // Removal goes through removeElementAt, so one removal gives exactly one notification.
        if ((index = indexOf(o)) != -1) {
            removeElementAt(index);
        }

        if (index != -1) {
            return true;
        }

        // False when the object was not present; no notification is sent then.
        return false;
    }

    /**
     * Deletes the element at the specified index of this vector.
     * @param index the index of the element to be removed
     */
    public final synchronized void removeElementAt(int index) {
        super.removeElementAt(index);
        fireChanged();
    }

    /**
     * Sets the object at the specified index of this vector 
     * to be the specified object.
     * @param obj the element to which the specified object is set.
     * @param index the index of the element to change.
     */
    public final synchronized void setElementAt(Object obj, int index) {
        super.setElementAt(obj, index);
        fireChanged();
    }

    /**
     * Sets the size of this vector. If the new size is greater than the current 
     * size, new null items are added to the end of the vector. 
     * If the new size is less than the current size, all 
     * components at index newSize and greater are discarded.
     * @param newSize the new size of this vector.
     */
    public final synchronized void setSize(int newSize) {
        super.setSize(newSize);
        fireChanged();
    }

    /**
     * Trims the capacity of this vector to be the vector's current size. 
     * An application can use this operation to minimize the storage of a 
     * vector.
     */
    public final synchronized void trimToSize() {
        super.trimToSize();
        // Fires even though the contents are unchanged.
        fireChanged();
    }

    /**
     * Notifies the listener of a change, if one is set and notification is enabled.
     */
    public final synchronized void fireChanged() {
        // refresh() runs while this vector's lock is held, and is skipped while notifying is
        // false.
        if (listener != null && notifying) {
            listener.refresh();
        }
    }
}
