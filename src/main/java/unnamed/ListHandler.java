package unnamed;

/**
 * Callback interface of a list screen.
 */
public interface ListHandler {

  LocalizedText getHeaderTitle();

  /**
   * @param item the item handed to the screen
   */
  void setItem( final Object item );
}
