package unnamed;

import java.util.Hashtable;

/**
 * A table of string properties loaded from .properties resources.
 */
public final class ResourceTable extends Hashtable {

    /**
     * Adds the "key=value" lines of the resource, replacing keys already present. Lines starting
     * with '#' are comments; a missing resource adds nothing.
     */
    public final void loadResource(final String name) {
        final byte[] data = ResourceReader.readResource(name);
        if (data == null) {
            return;
        }
        String text;
        try {
            text = new String(data, "UTF-8");
        } catch (final java.io.UnsupportedEncodingException e) {
            text = new String(data);
        }
        final String[] lines = TextUtil.splitByChar(text, '\n');
        for (int i = 0; i < lines.length; i++) {
            final String line = lines[i] == null ? "" : lines[i].trim();
            final int eq = line.indexOf('=');
            if (line.length() == 0 || line.charAt(0) == '#' || eq <= 0) {
                continue;
            }
            put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
    }

    public final String getString(final String key) {
        return (String) get(key);
    }

    public final boolean getBoolean(final String key) {
        return "true".equals(getString(key));
    }

    public final int getInt(final String key, final int defaultValue) {
        try {
            return Integer.parseInt(getString(key).trim());
        } catch (final Exception e) {
            return defaultValue;
        }
    }
}
