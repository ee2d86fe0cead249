package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds the application configuration properties.
 *
 */
public final class ConfigManager {

    /** The cached configuration */
    private static ResourceTable config;

    /**
     * Loads all configuration settings from the configuration file.
     */
    public static void init() {
        // init must run before any other method here, or config is null and every call throws
        // NullPointerException.
        config = new ResourceTable();
        config.loadResource("/config.properties");
    }

    /**
     * Adds or replaces configuration settings from the given table.
     */
    public static void loadOverrides(Hashtable items) {
        // A null table is ignored.
        if (items == null) {
            return;
        }

        Enumeration keys = items.keys();

        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object val = items.get(key);
            // Existing keys are replaced, so the last override loaded wins.
            config.put(key, val);
        }
    }

    /**
     * Gets the specified configuration parameter.
     *
     * @param key the parameter name to retrieve
     * @return the parameter value
     */
    public static String getString(String key) {
        return config.getString(key);
    }

    /**
     * Gets the specified configuration parameter as an array 
     * of strings.
     *
     * @param key the parameter name to retrieve
     * @return the parameter value
     */
    public static String[] getStringArray(String key) {
        // Splits a comma-separated value; for example, "a,b,c" gives three entries.
        return TextUtil.splitByToken(config.getString(key), ",");
    }

    /**
     * Gets the specified configuration parameter.
     *
     * @param key the parameter name to retrieve
     * @return the parameter value
     */
    public static boolean getBoolean(String key) {
        return config.getBoolean(key);
    }

    /**
     * Gets the specified configuration parameter as an integer.
     *
     * @param key the parameter name to retrieve
     * @return the parameter value
     */
    public static int getInt(String key, int defaultValue) {
        // defaultValue is passed through to the table lookup.
        return config.getInt(key, defaultValue);
    }
}
