/*
 * Checked exception that carries only a message string.
 */
package unnamed;

public final class ConfigException extends Exception {

    public ConfigException(String s) {
        super(s);
    }
}
