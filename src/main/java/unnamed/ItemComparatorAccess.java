/*
 * Empty type whose constructor parameter selects ItemComparator's forward-entry ordering.
 */
package unnamed;

public final class ItemComparatorAccess {
}
