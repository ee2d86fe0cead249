package unnamed;

import java.util.Vector;

/**
 * A list of Object instances where each instance can be 
 * searched for using a String key.
 *
 */
public final class KeyedObjectList {

    /** The list of Object instances */
    private Vector values = new Vector();

    /** The list of String keys used to lookup the instances. */
    private Vector keys = new Vector();

    /**
     * Creates a default instance.
     */
    public KeyedObjectList() {
    }

    /**
     * Creates an instance with the specified key.
     *
     * @param key the key to add
     */
    public KeyedObjectList(final String key) {
        addKey(key);
    }

    /**
     * Adds the given key.
     *
     * @param key the key to add
     */
    public final void addKey(final String key) {
        // Null keys and keys already present are ignored. The new key gets a null value slot,
        // which get() fills from Styles on first lookup.
        if (key != null && !containsKey(key)) {
            keys.addElement(key);
            // Keys and values grow together, so index i in one list always pairs with index i in
            // the other.
            values.addElement(null);
        }
    }

    /**
     * Adds the given object entry with its name as its key.
     *
     * @param entry the entry to add
     */
    public final void addEntry(final PropertyBag entry) {
        // Unlike addKey there is no duplicate check, so entry.name may repeat an existing key.
        keys.addElement(entry.name);
        values.addElement(entry);
    }

    /**
     * Removes all matching entries.
     *
     * @param key the entry key to remove
     */
    public final void remove(final String key) {
        // Walk backwards so removals do not shift the entries still to be checked
        for (int i = keys.size() - 1; i >= 0; i--) {
            final String current = (String) keys.elementAt(i);

            if (current.equals(key)) {
                keys.removeElementAt(i);
                values.removeElementAt(i);
            }
        }
    }

    /**
     * Indicates if this entry contains the given key.
     *
     * @param key the key to find
     * @return true if the key was found
     */
    private boolean containsKey(final String key) {
        final int size = keys.size();

        for (int i = 0; i < size; i++) {
            final String current = (String) keys.elementAt(i);

            if (current.equals(key)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gets the value for the given key, searching from the latest entry.
     *
     * @param key the key to search for
     * @return the object found
     */
    public final Object get(final String key) {
        Object value = null;

        // Searches from the newest entry back, so later entries override earlier ones and the
        // first non-null value wins.
        for (int i = values.size() - 1; i >= 0; i--) {
            PropertyBag current = (PropertyBag) values.elementAt(i);

            // A null slot holds only a key; it is resolved by name from Styles and cached in
            // place, so each name is looked up once.
            if (current == null) {
                final String name = (String) keys.elementAt(i);
                current = Styles.getInstance().getStyle(name);
                values.setElementAt(current, i);
            }

            value = current.getValue(key);

            if (value != null) {
                break;
            }
        }

        // Null when no entry has a value for the key, including when the list is empty.
        return value;
    }
}
