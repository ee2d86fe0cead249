package unnamed;

public final class MenuNode {

    public CommandMenu style;

    public int slot;

    public String key;

    public String description;

    public String value;

    public ListItem[] conditions;

    /**
     * key is interned so it can be compared by reference. A null key throws. Condition slots start
     * null and must be filled before matches().
     */
    public MenuNode(String key, String description, int items) {
        this.key = key.intern();
        this.description = description;
        this.conditions = new ListItem[items];
    }

    /**
     * True if any condition matches. Index 1 uses its selected flag, index 2 its group's result,
     * and other indexes count as no match. No conditions gives false.
     */
    public final boolean matches() {

        boolean matched = false;

        for (int k = 0; k < conditions.length; k++) {

            ListItem cond = conditions[k];

            if (cond.index == 1) {

                matched = cond.selected;

            } else if (cond.index == 2) {

                matched = cond.group.matches();
            }

            if (matched) {
                return true;
            }
        }

        return false;
    }
}
