package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Stored record whose identity is the name alone.
 */
public final class Account extends RecordBase {
    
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
     * Nine strings in a fixed order. read must consume them in the same order, and adding a field
     * changes the stored format.
     */
    public final void write(final DataOutputStream out) throws IOException {
        RecordBase.writeString(out, name);
        RecordBase.writeString(out, mobile);
        RecordBase.writeString(out, callbackNumber);
        RecordBase.writeString(out, email);
        RecordBase.writeString(out, language);
        RecordBase.writeString(out, volume);
        RecordBase.writeString(out, pimEnabled);
        RecordBase.writeString(out, smsEnabled);
        RecordBase.writeString(out, connection);
    }

    public final void read(final DataInputStream in) throws IOException {
        name = RecordBase.readString(in);
        mobile = RecordBase.readString(in);
        callbackNumber = RecordBase.readString(in);
        email = RecordBase.readString(in);
        language = RecordBase.readString(in);
        volume = RecordBase.readString(in);
        pimEnabled = RecordBase.readString(in);
        smsEnabled = RecordBase.readString(in);
        connection = RecordBase.readString(in);
    }
    
    /**
     * Equality and hashCode use name only, so name must be non-null before either is called.
     */
    public final boolean equals(final Object obj) {
        return obj instanceof Account && name.equals(((Account)obj).name);
    }
    
    public final int hashCode() {
        return name.hashCode();
    }
}
