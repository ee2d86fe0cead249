package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A message holding a table of string properties.
 */
public final class PropertyStore extends ProtocolMessage implements Persistable {

    /** Property collection */
    public Hashtable properties = new Hashtable();

    /**
     * Gets an object's type id.
     *
     * @return the type identifier
     */
    public final byte getType() {
        // Type identifier returned for this message; keep it distinct from other message types.
        return 13;
    }

    /**
     * Reads this object's state from the given stream.
     *
     * @param in the input stream to read from
     * @throws IOException if the read fails
     */
    public final void readFrom(final DataInputStream in) throws IOException {
        // Replaces the whole table rather than merging into it.
        properties = readMap(in);
    }

    /**
     * Writes this object's state to the given stream.
     *
     * @param out the output stream to write to
     * @throws IOException if the write fails
     */
    public final void write(final DataOutputStream out) throws IOException {
        writeMap(out, properties);
    }

    /**
     * Sets the value of this entry with the specified key 
     * to the given string, or removes it if the value is empty.
     *
     * @param key the entry key to find.
     * @param value the entry value to set.
     */
    public final void setProperty(final String key, final String value) {
        // A null or empty value removes the key, so this method never stores an empty string.
        if (value == null || value.length() == 0) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }
}
