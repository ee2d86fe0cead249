package unnamed;

import java.util.Hashtable;

/**
 * A table of string properties loaded from .properties resources.
 */
public final class ResourceTable extends Hashtable {

    /**
     * Adds the "key=value" lines of the resource, replacing keys already present. Lines starting
     * with '#' or '!' are comments; a missing resource adds nothing.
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
            if (line.length() == 0 || line.charAt(0) == '#' || line.charAt(0) == '!' || eq <= 0) {
                continue;
            }
            put(line.substring(0, eq).trim(), unescape(line.substring(eq + 1).trim()));
        }
    }

    /**
     * Turns a backslash-n into a line break and a backslash-u with four hex digits into its
     * character.
     */
    private static String unescape(final String s) {
        if (s.indexOf('\\') == -1) {
            return s;
        }
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                if (c == 'n') {
                    c = '\n';
                } else if (c == 'u' && i + 4 < s.length()) {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                }
            }
            sb.append(c);
        }
        return sb.toString();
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
