/*
 * A message of type 13 that carries a Hashtable of names to strings, serialized through the
 * inherited map helpers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class StringMapItem extends Message implements Persistable {
    
    public Hashtable map = new Hashtable();
    
    public final byte getType() {
        return 13;
    }

    public final void read(final DataInputStream in) throws IOException {
        map = readMap(in);
    }

    public final void write(final DataOutputStream out) throws IOException {
        writeMap(out, map);
    }
    
    /**
     * A null or empty value removes the name instead of storing it, so this method never puts
     * empty strings into the map.
     */
    public final void setValue(final String name, final String value) {
        if (value == null || value.length() == 0) {
            map.remove(name);
        } else {
            map.put(name, value);
        }
    }
}
