/*
 * Callback that receives the element whose button was pressed.
 */
package unnamed;

public interface ButtonListener {

    public abstract void onButtonPressed(UIElement element);
}
