/*
 * A callback that receives the UI element that was selected.
 */
package unnamed;

public interface SelectionListener {
   void onSelected(UIElement source);
}
