package unnamed;

/**
 * Compares two objects; CallComparator implements it with a string comparison.
 */
public interface Comparator {
   int compare(Object obj1, Object obj2);
}
