/*
 * Supplies an element list and builds one UI element for each object.
 */
package unnamed;

public interface ListProvider {
   // operations
   ElementList getList();
   UIElement createItem(Object obj);
}
