package unnamed;

/**
 * Comparator to sort contacts in the contact list screen.
 * 
 * Contacts are ordered by category (system contacts, service contacts,
 * other contacts, blocked contacts, then the current user), then by
 * name and address, ignoring case.
 */
public final class ContactComparator implements Comparator {

    ContactComparator() {
    }

    public final int compare(Object a, Object b) {
        Contact ca = (Contact) a;
        Contact cb = (Contact) b;

        // Every rank is a single digit, so comparing the concatenated keys as text orders by
        // category first, then by name and address. The current user ranks after blocked contacts.
        int ta = ca.isSystemContact() ? 0
            : ca.isServiceContact() ? 1
            : ca.currentUser ? 4
            : ca.isBlocked() ? 3
            : 2;

        int tb = cb.isSystemContact() ? 0
            : cb.isServiceContact() ? 1
            : cb.currentUser ? 4
            : cb.isBlocked() ? 3
            : 2;

        String sa = ta + "+" + ca.getName() + "+" + ca.getAddress();
        String sb = tb + "+" + cb.getName() + "+" + cb.getAddress();

        return sa.toLowerCase().compareTo(sb.toLowerCase());
    }
}
