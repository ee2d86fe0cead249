package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Object that writes itself to a data stream, with helpers for strings, string tables and string
 * lists.
 */
public abstract class SerializableRecord {

    public abstract void write(DataOutputStream out) throws IOException;

    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        write(out);
        out.close();
        return buffer.toByteArray();
    }

    /**
     * Null is written as an empty string and an empty string reads back as null.
     */
    public static void writeString(DataOutputStream out, String value) throws IOException {
        out.writeUTF(value == null ? "" : value);
    }

    public static String readString(DataInputStream in) throws IOException {
        String value = in.readUTF();
        return "".equals(value) ? null : value;
    }

    /**
     * A count, then each key and value as strings.
     */
    public static void writeMap(DataOutputStream out, Hashtable map) throws IOException {
        out.writeInt(map.size());
        for (Enumeration keys = map.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            writeString(out, (String) key);
            writeString(out, (String) map.get(key));
        }
    }

    public static Hashtable readMap(DataInputStream in) throws IOException {
        int n = in.readInt();
        Hashtable map = new Hashtable();
        for (int i = 0; i < n; i++) {
            String key = readString(in);
            String value = readString(in);
            if (key != null && value != null) {
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * A count, then each element as a string.
     */
    public static void writeList(DataOutputStream out, Vector list) throws IOException {
        out.writeInt(list.size());
        for (int i = 0; i < list.size(); i++) {
            writeString(out, (String) list.elementAt(i));
        }
    }

    public static Vector readList(DataInputStream in) throws IOException {
        int n = in.readInt();
        Vector list = new Vector();
        for (int i = 0; i < n; i++) {
            list.addElement(readString(in));
        }
        return list;
    }
}
