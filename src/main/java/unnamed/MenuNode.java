package unnamed;

public final class MenuNode {

    public CommandMenu menu;

    public int depth;

    public String key;

    public String titleKey;

    public String title;

    public ListItem[] items;

    /**
     * key is interned so it can be compared by reference. A null key throws. Condition slots start
     * null and must be filled before hasEnabledItem().
     */
    public MenuNode(String key, String titleKey, int itemCount) {
        this.key = key.intern();
        this.titleKey = titleKey;
        this.items = new ListItem[itemCount];
    }

    /**
     * True if any condition matches. Index 1 uses its selected flag, index 2 its group's result,
     * and other indexes count as no match. No conditions gives false.
     */
    public final boolean hasEnabledItem() {

        boolean matched = false;

        for (int k = 0; k < items.length; k++) {

            ListItem cond = items[k];

            if (cond.index == 1) {

                matched = cond.selected;

            } else if (cond.index == 2) {

                matched = cond.group.hasEnabledItem();
            }

            if (matched) {
                return true;
            }
        }

        return false;
    }
}
