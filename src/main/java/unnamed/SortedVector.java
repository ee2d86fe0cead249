package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A sorted Vector data structure with log(n) search times. 
 *
 */
public final class SortedVector {

    /** The (sorted) list of objects */
    private Vector elements = new Vector();

    /** The object comparison implementation used to order the list */
    private ItemOrder comparator;

    /**
     * Creates a new instance with the given comparison implementation.
     * @param comparator the comparison implementation to use 
     */
    public SortedVector(final ItemOrder comparator) {
        this.comparator = comparator;
    }

    /**
     * Gets the number of elements in the list.
     *
     * @return int the list size
     */
    public final int size() {
        return elements.size();
    }

    /**
     * Gets an element by index.
     *
     * @param index the index of the element to get
     * @return the element
     */
    public final Object get(final int index) {
        return elements.elementAt(index);
    }

    /**
     * Removes all elements from this vector.
     */
    public final void clear() {
        elements.removeAllElements();
    }

    /**
     * Adds the given object to this list. 
     *
     * @param element the object to add
     */
    public final void add(final Object element) {
        // Null is rejected before the comparator ever sees it.
        if (element == null) {
            throw new NullPointerException();
        }

        // min and max are exclusive bounds. Everything at or below min sorts before the element,
        // and everything at or above max sorts after it. For size 5 the first probe is pos 2.
        int min = -1;
        int max = elements.size();

        // Binary search
        while (max - min > 1) {
            final int pos = (max + min) / 2;
            final Object t = elements.elementAt(pos);
            final int comp = comparator.compare(t, element);

            if (comp < 0) {
                min = pos;
            } else if (comp == 0) {
                // An element that compares equal to one already present is not inserted as a
                // second entry; the list does not grow.
                if (findEqual(element, pos) == -1) {
                    elements.setElementAt(element, pos);
                } else {
                    Log.warn("Cannot add the same object more than once: " + element);
                }
                return;
            } else {
                max = pos;
            }
        }

        // max is now the first position sorting after the element, which is the insertion point.
        // It equals size when the element sorts last.
        final int index = max;

        if (index == elements.size()) {
            elements.addElement(element);
        } else {
            elements.insertElementAt(element, index);
        }
    }

    /**
     * Removes the given object from this list.
     *
     * @param element the element to remove
     */
    public final void remove(final Object element) {
        final int index = indexOf(element);

        if (index != -1) {
            elements.removeElementAt(index);
        }
    }

    /**
     * Returns the index of the given object in the list.
     *
     * @param element the object to find
     * @return int the element's index, or -1
     */
    public final int indexOf(final Object element) {
        if (element == null) {
            throw new NullPointerException();
        }

        int min = -1;
        int max = elements.size();

        // Binary search
        while (max - min > 1) {
            // pos always lies strictly between min and max, so it is a valid index.
            final int pos = (max + min) / 2;
            final Object t = get(pos);
            final int comp = comparator.compare(t, element);

            if (comp < 0) {
                min = pos;
            } else if (comp == 0) {
                // Matching is by comparator, not equals(), so the index returned is that of an
                // element that only compares equal.
                return findEqual(element, pos);
            } else {
                max = pos;
            }
        }

        // Also reached for an empty list.
        return -1;
    }

    /**
     * Checks the given index, the one before it and the following run of
     * equal elements for an element comparing equal to the given object.
     *
     * @param object the object to search for
     * @param startIndex the scan start position
     * @return the object's index in the list, or -1
     */
    private int findEqual(final Object object, int startIndex) {
        // Looks at startIndex, then only one step back, then forward through the run of elements
        // that compare equal.
        final int index = startIndex;
        Object t = get(index);

        if (comparator.compare(t, object) == 0) {
            return index;
        }

        int i = index;

        if (--i >= 0) {
            t = get(i);

            if (comparator.compare(t, object) == 0) {
                return i;
            }
        }

        i = index;

        while (++i < elements.size()) {
            t = get(i);

            if (comparator.compare(t, object) != 0) {
                break;
            }

            if (comparator.compare(t, object) == 0) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns an enumerator for the elements in this vector.
     * @return the elements in this vector
     */
    public final Enumeration elements() {
        // The enumeration reads the live vector, so changes made during iteration show up in it.
        return elements.elements();
    }
}
