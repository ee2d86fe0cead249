package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Record that serializes itself to a data stream and is identified by getRecordId.
 */
public abstract class StorableRecord {
    public abstract String getRecordId();

    public abstract void writeTo(DataOutputStream dataOutputStream) throws IOException;

    public abstract void readFrom(DataInputStream dataInputStream) throws IOException;

    /**
     * Null is written as an empty string, and readString turns an empty string back into null, so
     * the two cannot be told apart after a round trip.
     */
    public static void writeString(DataOutputStream out, String content) throws IOException {
        if (content == null) {
            content = "";
        }
        out.writeUTF(content);
    }

    public static String readString(DataInputStream in) throws IOException {
        String result = in.readUTF();
        if ("".equals(result)) {
            return null;
        }
        return result;
    }

    public static void writeList(DataOutputStream out, Vector list) throws IOException {
        int n = list.size();
        out.writeInt(n);
        for (int i = 0; i < n; i++) {
            ((StorableRecord) list.elementAt(i)).writeTo(out);
        }
    }

    /**
     * Builds each element with the prototype's class and its no-argument constructor; any failure,
     * including a bad class, is rethrown as IOException.
     */
    public static Vector readList(DataInputStream in, StorableRecord prototype) throws IOException {
        int n = in.readInt();
        Vector result = new Vector(n);
        for (int i = 0; i < n; i++) {
            StorableRecord value;
            try {
                value = (StorableRecord) prototype.getClass().newInstance();
                value.readFrom(in);
                result.addElement(value);
            } catch (Throwable t) {
                throw new IOException(t.getMessage());
            }
        }
        return result;
    }

    /**
     * Closing the data stream flushes it before the bytes are taken.
     */
    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        writeTo(out);
        out.close();
        return buffer.toByteArray();
    }

    public final void fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream buffer = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(buffer);
        readFrom(in);
        in.close();
    }
}
