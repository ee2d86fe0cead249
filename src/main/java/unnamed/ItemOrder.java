/*
 * Compares two items; ItemComparator returns its string comparison result.
 */
package unnamed;

public interface ItemOrder {

    public abstract int compare(Object obj1, Object obj2);
}
