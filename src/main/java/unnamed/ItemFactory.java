package unnamed;

public interface ItemFactory {
    /**
     * Builds the component that displays the given object.
     */
    UiComponent createItem(Object item);
    IndexedCollection getDisplay2();
}
