package unnamed;

public final class MenuNode {

    public CommandMenu menu;

    public int depth;

    public String key;

    public String titleKey;

    public String title;

    public ListItem[] items;

    /**
     * key is interned so it can be compared by reference. A null key throws. Item slots start
     * null and must be filled before hasEnabledItem().
     */
    public MenuNode(String key, String titleKey, int itemCount) {
        this.key = key.intern();
        this.titleKey = titleKey;
        this.items = new ListItem[itemCount];
    }

    /**
     * True if any item is enabled. Kind 1 uses its enabled flag, kind 2 its submenu's result,
     * and other kinds count as not enabled. No items gives false.
     */
    public final boolean hasEnabledItem() {

        boolean matched = false;

        for (int k = 0; k < items.length; k++) {

            ListItem item = items[k];

            if (item.kind == 1) {

                matched = item.enabled;

            } else if (item.kind == 2) {

                matched = item.submenu.hasEnabledItem();
            }

            if (matched) {
                return true;
            }
        }

        return false;
    }
}
