package unnamed;

/**
 * A contact list kept in case-insensitive order of its contacts' keys.
 */
public final class SortedContactList extends SortedObjectList {
    public SortedContactList() {
        super(new ContactOrder() {
            // Sorts by address then name, case-insensitive; the name breaks ties between equal
            // addresses, and a null field sorts as "null".
            public final int compare(Object o1, Object o2) {
                UserProfile user1 = (UserProfile) o1;
                UserProfile user2 = (UserProfile) o2;
                String key1 = user1.address + "+" + user1.name;
                String key2 = user2.address + "+" + user2.name;
                return key1.toLowerCase().compareTo(key2.toLowerCase());
            }
        });
    }
}
