/*
 * Message type 8 carrying commands, each an int type with a string parameter table. write puts
 * requestId, the entry count, then each type and its table; readFrom reads that layout back,
 * rebuilding entries through add.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A list of commands, each a type with its parameters. requestId names the message a command is
 * about.
 */
public final class ServerRequest extends ProtocolMessage implements Persistable {

    public long requestId;

    public Vector entries = new Vector();

    public final byte getType() {
        return 8;
    }

    public final void add(final int type) {
        add(type, null);
    }

    public final void add(final int type, final Hashtable params) {
        ServerRequestEntry entry = new ServerRequestEntry();
        entry.type = type;
        // A null table keeps the entry's empty default, so write never meets a null map.
        if (params != null) {
            entry.params = params;
        }
        entries.addElement(entry);
    }

    public final void readFrom(final DataInputStream in) throws IOException {
        requestId = in.readLong();
        int count = in.readInt();
        entries = new Vector();
        for (int i = 0; i < count; i++) {
            // readMap skips pairs whose key or value is empty, so those do not survive a round
            // trip.
            add(in.readInt(), readMap(in));
        }
    }

    public final void write(final DataOutputStream out) throws IOException {
        out.writeLong(requestId);
        out.writeInt(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            ServerRequestEntry entry = (ServerRequestEntry) entries.elementAt(i);
            out.writeInt(entry.type);
            writeMap(out, entry.params);
        }
    }
}
