package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Base class for objects with Stream serialization
 */
public abstract class SerialObject {

    // ---- Type identification ----

    /**
     * Return unique, fixed string identifying this object
     */
    public abstract String getTypeId();


    // ---- Abstract methods ----

    /**
     * Write object state to stream
     */
    public abstract void write(DataOutputStream out) throws IOException;

    /**
     * Read object state from stream
     */
    public abstract void read(DataInputStream in) throws IOException;


    // ---- Utility methods ----

    /**
     * Write a string, which can be null
     */
    public static void writeString(DataOutputStream out, String value) throws IOException {
    	// null is stored as an empty string
    	if (value == null) value = "";	
        // The UTF encoding is a 2-byte length prefix and the body, at most 65535 encoded bytes; a
        // longer string makes writeUTF throw.
        out.writeUTF(value);
    }


    /**
     * Read a string, which can be null.
     */
    public static String readString(DataInputStream in) throws IOException {
        String value = in.readUTF();
        // An empty string and null both read back as null, so an empty value never round-trips.
        if ("".equals(value)) value = null;
        return value;
    }


    /**
     * Write the size of a vector, followed by each of its objects.
     */
    public static void writeVector(DataOutputStream out, Vector objects) throws IOException {
        // warning: does not support null vectors!
        int size = objects.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            // Every element must be a SerialObject, or the cast throws before anything else is
            // written.
            SerialObject current = (SerialObject) objects.elementAt(i);
            current.write(out);
        }
    }


    /**
     * Read a vector of objects. Each object is created from the class of the prototype.
     */
    public static Vector readVector(DataInputStream in, SerialObject prototype) throws IOException {
        int size = in.readInt();
        Vector objects = new Vector(size);

        for (int i = 0; i < size; i++) {
            try {
                // The prototype's class needs a public no-argument constructor; only its class is
                // used, never its state.
                SerialObject current = (SerialObject) prototype.getClass().newInstance();

                current.read(in);
                objects.addElement(current);

            } catch (Throwable e) {
            	// Any failure here, from instantiation or from read, surfaces as an IOException
            	// carrying only the message text.
            	throw new IOException(e.getMessage());
            }
        }

        return objects;
    }


    // ---- Composite methods ----

    /**
     * Convenience method to write object as a frame
     *
     * @return serialized data
     */
    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        write(dos);

        // Closing flushes the data stream before the bytes are taken from the underlying buffer.
        dos.close();

        return baos.toByteArray();
    }


    /**
     * Convenience method to read object as a frame
     */
    public final void fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        read(dis);

        // Bytes left after read are ignored; the frame is not checked for trailing data.
        dis.close();
    }

}
