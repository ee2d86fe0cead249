package unnamed;

/**
 * A contact list kept in case-insensitive order of its contacts' keys.
 */
public final class SortedContactList extends SortedObjectList {
    public SortedContactList() {
        super(new ContactOrder() {
            // Sorts by firstField then id, case-insensitive; the id breaks ties between equal
            // names, and a null field sorts as "null".
            public final int compare(Object o1, Object o2) {
                Contact2 user1 = (Contact2) o1;
                Contact2 user2 = (Contact2) o2;
                String key1 = "" + (user1.firstField + "" + "+" + user1.id);
                String key2 = "" + (user2.firstField + "" + "+" + user2.id);
                return key1.toLowerCase().compareTo(key2.toLowerCase());
            }
        });
    }
}
