package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Registration request: a table of string properties, sent as a one-shot request.
 */
public final class RegisterRequestMessage extends ProtocolMessage implements OneShotRequest {

    public Hashtable properties = new Hashtable();

    public final byte getType() {
        return 21;
    }

    public final void readFrom(final DataInputStream in) throws IOException {
        properties = readMap(in);
    }

    public final void write(final DataOutputStream out) throws IOException {
        writeMap(out, properties);
    }

    /**
     * A null or empty value removes the key.
     */
    public final void setProperty(final String key, final String value) {
        if (value == null || value.length() == 0) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }
}
