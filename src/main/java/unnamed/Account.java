/*
 * Holds one account's settings as nine string fields and writes them to a data stream, or reads
 * them back, in one fixed order through the inherited string helpers. Equality and hashing depend
 * on the name alone.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Account extends SerializableRecord {
    
    /**
     * The write and read methods do not cover this vector, so its contents do not survive a write
     * and read.
     */
    public Vector list = new Vector();
    
    public String name;
    
    // General record data
    public String mobile;
    public String callbackNumber;
    public String email;
    public String language;
    public String volume;
    public String pimEnabled;
    public String smsEnabled;
    public String connection;

    /**
     * The stream has no field tags, so this order must match read exactly; a new field must go at
     * the same position in both methods.
     */
    public final void write(final DataOutputStream out) throws IOException {
        writeString(out, name);
        writeString(out, mobile);
        writeString(out, callbackNumber);
        writeString(out, email);
        writeString(out, language);
        writeString(out, volume);
        writeString(out, pimEnabled);
        writeString(out, smsEnabled);
        writeString(out, connection);
    }

    public final void read(final DataInputStream in) throws IOException {
        name = readString(in);
        mobile = readString(in);
        callbackNumber = readString(in);
        email = readString(in);
        language = readString(in);
        volume = readString(in);
        pimEnabled = readString(in);
        smsEnabled = readString(in);
        connection = readString(in);
    }
    
    /**
     * Two accounts with the same name are equal whatever their other fields hold. This object's
     * name must be set before equals or hashCode is called, since both call methods on it
     * directly.
     */
    public final boolean equals(final Object obj) {
        return obj instanceof Account && name.equals(((Account)obj).name);
    }
    
    public final int hashCode() {
        return name.hashCode();
    }
}
