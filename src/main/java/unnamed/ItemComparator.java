/*
 * Orders list items in one of two modes fixed at construction. The default mode sorts ProfileItem
 * items by a built string key. The access constructor switches to ForwardEntry items.
 */
package unnamed;

public final class ItemComparator
    implements ItemOrder {

    /** Set by the access constructor: ForwardEntry items are ordered, else ProfileItem items. */
    private boolean forwardEntries;

    public ItemComparator() {
    }

    /**
     * Key is state rank, then 1000 plus the contact's "priority" header, then label, then record
     * id, lowercased. For a visible, writable, clean, unblocked item with priority "5", the key is
     * "2 1005 alice 42". The offset keeps priorities 0 to 8999 at four digits so string order
     * matches numeric order. A non-numeric header makes parseInt throw.
     */
    private static String buildSortKey(ProfileItem item) {
        int priority;
        if (item.isHidden()) {
            priority = 0;
        } else if (item.isReadOnly()) {
            priority = 1;
        } else if (item.dirty) {
            priority = 4;
        } else {
            priority = item.isBlocked() ? 3 : 2;
        }

        ContactManager contactManager = Bootstrap.getContactManager();
        String loginName = item.getTitle();
        ContactProfile entry = contactManager.getProfile(loginName);
        String priorityStr = "0";
        if (entry != null && entry.headers.containsKey("priority")) {
            priorityStr = (String) entry.headers.get("priority");
        }

        String resultString = (new StringBuffer()).append(priority).append(" ").append(1000 + Integer.parseInt(priorityStr)).append(" ").append(item.getLabel()).append(" ").append(item.getRecordId()).toString();
        return resultString.toLowerCase();
    }

    public final int compare(Object obj1, Object obj2) {
        if (!forwardEntries) {
            return buildSortKey((ProfileItem) obj1).compareTo(buildSortKey((ProfileItem) obj2));
        }

        ForwardEntry o1 = (ForwardEntry) obj1;
        ForwardEntry o2 = (ForwardEntry) obj2;

        // "0" for enabled sorts enabled entries before disabled ones, then by label, then by
        // record id.
        final String s1 = new StringBuffer().append((o1.isEnabled()) ? "0" : "1").append('+')
            .append(o1.getLabel()).append('+')
            .append(o1.getRecordId()).toString();

        final String s2 = new StringBuffer().append((o2.isEnabled()) ? "0" : "1").append('+')
            .append(o2.getLabel()).append('+')
            .append(o2.getRecordId()).toString();

        return s1.toLowerCase().compareTo(s2.toLowerCase());
    }

    public ItemComparator(ItemComparatorAccess access) {
        this();
        forwardEntries = true;
    }
}
