/*
 * Sorts contacts for the select screen by a lower-cased text key of the form "rank+name+id".
 */
package unnamed;

public final class SelectContactComparator implements ItemComparator {
   SelectContactComparator() {
   }

   public final int compare(Object o1, Object o2) {
      Contact contact1 = (Contact)o1;
      Contact contact2 = (Contact)o2;
      // Contacts are ordered by category first, then by name and id
      int rank1 = contact1.isSystemContact()?0:(contact1.isServiceContact()?1:(contact1.freeCalling?4:(contact1.isBlocked()?3:2)));
      int rank2 = contact2.isSystemContact()?0:(contact2.isServiceContact()?1:(contact2.freeCalling?4:(contact2.isBlocked()?3:2)));
      String key1 = (new StringBuffer()).append(rank1).append("+").append(contact1.getName()).append("+").append(contact1.getId()).toString();
      String key2 = (new StringBuffer()).append(rank2).append("+").append(contact2.getName()).append("+").append(contact2.getId()).toString();
      return key1.toLowerCase().compareTo(key2.toLowerCase());
   }
}
