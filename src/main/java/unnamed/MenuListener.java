package unnamed;

/**
 * Receives what happens in a popup MenuScreen.
 */
public interface MenuListener {
    void onDismiss();

    void onGroupOpen(MenuNode group);

    void onItemAction(UIElement owner, String action);

    /** A key bound to a command was used; the key goes no further. */
    void consumeKey();
}
