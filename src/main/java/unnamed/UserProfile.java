package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Represents the user's details.
 */
public final class UserProfile extends SerializableRecord {

    /** List of entries */
    public Vector entries = new Vector();

    /** Profile fields */
    public String name, address, phone, email, country, language, version,
            platform, callbackNumber;

    /**
     * Writes this object to the given stream.
     *
     * @param out the output stream to which to 
     *      write this object
     * @throws IOException if an I/O problem occurs
     *      while writing this object
     */
    public final void write(final DataOutputStream out) throws IOException {
        // The field order here must match read() exactly. Adding a field means changing both
        // methods, and data written before the change will not read back. entries is not written.
        writeString(out, name);
        writeString(out, address);
        writeString(out, phone);
        writeString(out, email);
        writeString(out, country);
        writeString(out, language);
        writeString(out, version);
        writeString(out, platform);
        writeString(out, callbackNumber);
    }

    /**
     * Reads this object from the given stream.
     *
     * @param in the input stream from which to read
     *      this object
     * @throws IOException if an I/O problem occurs while
     *      reading this object
     */
    public final void read(final DataInputStream in) throws IOException {
        // Reads the fields in the same order write() produced them.
        name = readString(in);
        address = readString(in);
        phone = readString(in);
        email = readString(in);
        country = readString(in);
        language = readString(in);
        version = readString(in);
        platform = readString(in);
        callbackNumber = readString(in);
    }

    /**
     * Compares this instance with another object.
     *
     * @param obj the object to compare this instance with.
     * @return <code>true</code> if the given object is a UserProfile
     * with a matching name; <code>false</code> otherwise.
     */
    public final boolean equals(final Object obj) {
        // Equality is by name only, and this instance's name must be non-null.
        return (obj instanceof UserProfile) && name.equals(((UserProfile) obj).name);
    }

    /**
     * Returns the hash code for this profile.
     *
     * @return this profile's hash code.
     */
    public final int hashCode() {
        // Consistent with equals, since both use only name; throws NullPointerException for a null
        // name.
        return name.hashCode();
    }
}
