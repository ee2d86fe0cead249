/*
 * Orders call items active first ("0" sorts before "1"), then by number and type id, comparing the
 * "+"-joined keys case-insensitively.
 */
package unnamed;

public final class CallComparator implements Comparator {
   // operations
   public final int compare(Object obj1, Object obj2) {
      CallItem item1 = (CallItem)obj1;
      CallItem item2 = (CallItem)obj2;

      String text1 = ((item1.isActive() ? "0" : "1") + "+" + item1.getNumber() + "+" + item1.getTypeId());
      String text2 = ((item2.isActive() ? "0" : "1") + "+" + item2.getNumber() + "+" + item2.getTypeId());

      return text1.toLowerCase().compareTo(text2.toLowerCase());
   }
}
