package unnamed;

/**
 * Encapsulates a desired sorting order for contacts.
 */
public interface ContactOrder {
    /**
     * Negative, zero or positive, as the first item orders before, equal to or after the second.
     */
    int compare(Object item1, Object item2);
}
