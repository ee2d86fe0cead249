package unnamed;

public final class Rule {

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
    public Rule(String key, String description, int items) {
        this.key = key.intern();
        this.description = description;
        this.conditions = new ListItem[items];
    }

    /**
     * True if any condition matches. Kind 1 uses its enabled flag, kind 2 its submenu's result,
     * and other kinds count as no match. No conditions gives false.
     */
    public final boolean matches() {

        boolean matched = false;

        for (int k = 0; k < conditions.length; k++) {

            ListItem cond = conditions[k];

            if (cond.kind == 1) {

                matched = cond.enabled;

            } else if (cond.kind == 2) {

                matched = cond.submenu.matches();
            }

            if (matched) {
                return true;
            }
        }

        return false;
    }
}
