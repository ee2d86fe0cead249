/*
 * Creates a UI element for a model object and exposes the backing collection.
 */
package unnamed;

public interface ItemFactory {
    UIElement createItem(Object item);
    ItemCollection getModel();
}
