/*
 * Protocol message of type 24 carrying a kind byte, a flag, three strings, two counters, a list
 * and a map. readFrom and write walk the fields in the same order, so the two methods must be
 * changed together.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class CallStatusMessage
    extends ProtocolMessage
    implements Persistable {

    public byte kind;

    private boolean flagged;

    private String primary;

    private String secondary;

    private String tertiary;

    public int count;

    public int total;

    public Vector entries = new Vector();

    private Hashtable properties = new Hashtable();

    public CallStatusMessage() {
        super();
    }

    /**
     * Type code used to identify this message on the wire.
     */
    public final byte getType() {
        return 24;
    }

    public final void readFrom(DataInputStream in) throws IOException {
        kind = in.readByte();
        flagged = in.readBoolean();
        primary = SerializableRecord.readString(in);
        secondary = SerializableRecord.readString(in);
        tertiary = SerializableRecord.readString(in);
        count = in.readInt();
        total = in.readInt();

        // These reads replace the empty collections set at construction with freshly read ones,
        // rather than filling them.
        entries = readList(in);
        properties = readMap(in);
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeByte(kind);
        out.writeBoolean(flagged);
        SerializableRecord.writeString(out, primary);
        SerializableRecord.writeString(out, secondary);
        SerializableRecord.writeString(out, tertiary);
        out.writeInt(count);
        out.writeInt(total);

        writeList(out, entries);
        writeMap(out, properties);
    }
}
