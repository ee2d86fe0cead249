/*
 * Static access to one shared ResourceTable. loadConfig builds the table from the
 * /config.properties resource, and addOverrides copies each key and value over it. The getters
 * read from that table, so loadConfig must run first because conf starts out null.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Config {

    private static ResourceTable conf;

    public static void loadConfig() {
        conf = new ResourceTable();
        conf.loadResource("/config.properties");
    }

    public static void addOverrides(final Hashtable overrides) {
        if (overrides == null) return;
        final Enumeration it = overrides.keys();
        while (it.hasMoreElements()) {
            final Object key = it.nextElement();
            conf.put(key, overrides.get(key));
        }
    }

    public static String getString(final String key) {
        return conf.getString(key);
    }

    public static String[] getStringArray(final String key) {
        // Reads the value as one string and splits it at each comma into an array.
        return TextUtil.splitByToken(conf.getString(key), ",");
    }

    public static boolean getBoolean(final String key) {
        return conf.getBoolean(key);
    }

    public static int getInt(final String key, final int defVal) {
        return conf.getInt(key, defVal);
    }
}
