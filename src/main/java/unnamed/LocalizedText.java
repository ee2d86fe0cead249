/*
 * Holds either a message key with optional format arguments or a literal string, and turns it into
 * display text through Messages only when getText is called.
 */
package unnamed;

public final class LocalizedText {
    public String key;
    private Object[] args;
    private String literal;

    public static LocalizedText ofKey(String key) {
        return ofKeyWithArgs(key, null);
    }

    public static LocalizedText ofKeyWithArgs(String key, Object[] args) {
        LocalizedText message = new LocalizedText();
        message.key = key;
        message.args = args;
        return message;
    }

    public static LocalizedText ofLiteral(String literal) {
        LocalizedText message = new LocalizedText();
        message.literal = literal;
        return message;
    }

    /**
     * A key wins over a literal. With neither set, the result is null.
     */
    public final String getText() {
        if (this.key != null) {
            if (this.args != null) {
                return Messages.formatMessage(this.key, this.args);
            }
            return Messages.getMessage(this.key);
        }
        return this.literal;
    }
}
