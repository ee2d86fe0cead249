package unnamed;

/**
 * Callback interface of a list screen.
 */
public interface ListHandler {

  LocalizedText getItems();

  /**
   * @param item the item handed to the screen
   */
  void setItem( final Object item );
}
