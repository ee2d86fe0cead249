/*
 * Sorts contacts for the main list by the same lower-cased "rank+name+id" text key as the select
 * screen.
 */
package unnamed;

public final class ContactListComparator implements ItemComparator {
   ContactListComparator() {
   }

   public final int compare(Object first, Object second) {
      Contact contact1 = (Contact)first;
      Contact contact2 = (Contact)second;
      // Contacts are ordered by category first, then by name and id
      int rank1 = contact1.isSystemContact()?0:(contact1.isServiceContact()?1:(contact1.freeCalling?4:(contact1.isBlocked()?3:2)));
      int rank2 = contact2.isSystemContact()?0:(contact2.isServiceContact()?1:(contact2.freeCalling?4:(contact2.isBlocked()?3:2)));
      String key1 = (new StringBuffer()).append(rank1).append("+").append(contact1.getName()).append("+").append(contact1.getId()).toString();
      String key2 = (new StringBuffer()).append(rank2).append("+").append(contact2.getName()).append("+").append(contact2.getId()).toString();
      return key1.toLowerCase().compareTo(key2.toLowerCase());
   }
}
