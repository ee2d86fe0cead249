package unnamed;

/**
 * Listener of a CommandMenu: runs its commands and follows its enabled items.
 */
public interface MenuHandler {
    void onCommand(UIElement owner, String action);

    void onMenuChanged(boolean enabled, ListItem item);
}
