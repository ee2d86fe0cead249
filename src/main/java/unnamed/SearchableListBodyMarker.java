/*
 * Empty type used as SearchableListBody's second constructor parameter.
 */
package unnamed;

public final class SearchableListBodyMarker {
}
