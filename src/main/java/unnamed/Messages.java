/*
 * Message lookup backed by a ResourceTable: init loads the base properties resource and, for a
 * non-null suffix, the suffixed resource into the same table; lookups return the text or the key
 * in brackets.
 */
package unnamed;

public final class Messages
{
    private static ResourceTable bundle;
    
    /**
     * init must run before any lookup, since bundle is null until then.
     */
    public static void init(final String s) {
        (Messages.bundle = new ResourceTable()).loadResource("/messages.properties");
        if (s != null) {
            Messages.bundle.loadResource("/messages.properties." + s);
        }
    }
    
    public static String getMessage(final String s) {
        final String string;
        if ((string = Messages.bundle.getString(s)) == null) {
            return "[" + s + "]";
        }
        return string;
    }
    
    public static String get(final String s) {
        return getMessage(s);
    }

    public static String formatMessage(final String s, final Object[] array) {
        return TextFormatter.format(getMessage(s), array);
    }
}
