package unnamed;

public final class ItemComparator
    implements ItemOrder {

    private ItemComparator() {
    }

    /**
     * Builds "0" (enabled) or "1" + label + record id and compares ignoring case. Enabled entries
     * come first, then label order. Ids compare as text, so "10" precedes "9".
     */
    public final int compare(Object obj1, Object obj2) {

        ForwardEntry o1 = (ForwardEntry) obj1;
        ForwardEntry o2 = (ForwardEntry) obj2;

        final String s1 = new StringBuffer().append((o1.isEnabled()) ? "0" : "1").append('+')
            .append(o1.getLabel()).append('+')
            .append(o1.getRecordId()).toString();

        final String s2 = new StringBuffer().append((o2.isEnabled()) ? "0" : "1").append('+')
            .append(o2.getLabel()).append('+')
            .append(o2.getRecordId()).toString();

        return s1.toLowerCase().compareTo(s2.toLowerCase());
    }

    public ItemComparator(ItemComparatorAccess x0) {
        this();
    }
}
