/*
 * Returning false makes TextBoxScreen.acceptValue reject the entered text.
 */
package unnamed;

public interface InputValidator {
    boolean validate(UIElement element, String text);
}
