/*
 * Supplies a list's item collection and builds one view per item.
 */
package unnamed;

public interface ItemProvider {

    public abstract ItemCollection getModel();

    public abstract UIElement createItemView(Object obj);
}
