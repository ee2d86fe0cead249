package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message of type 12 carrying a contact's name, description, url and two flag bytes.
 */
public final class ContactMessage extends ProtocolMessage implements Persistable {
    private byte flags;
    public byte mode = 0;
    public String name;
    public String description;
    public String url;

    public final byte getType() {
        return 12;
    }

    /**
     * Reads fields in the same order write writes them.
     */
    public final void readFrom(DataInputStream in) throws IOException {
        this.name = SerializableRecord.readString(in);
        this.description = SerializableRecord.readString(in);
        this.url = SerializableRecord.readString(in);
        this.flags = in.readByte();
        this.mode = in.readByte();
    }

    public final void write(DataOutputStream out) throws IOException {
        SerializableRecord.writeString(out, this.name);
        SerializableRecord.writeString(out, this.description);
        SerializableRecord.writeString(out, this.url);
        out.writeByte(this.flags);
        out.writeByte(this.mode);
    }

    /**
     * Strings are immutable, so sharing the references makes an independent copy.
     */
    public final ContactMessage copy() {
        ContactMessage copy = new ContactMessage();
        copy.name = this.name;
        copy.description = this.description;
        copy.url = this.url;
        copy.flags = this.flags;
        copy.mode = this.mode;
        return copy;
    }

    public final boolean hasFlag(byte f) {
        // True only when every bit of f is set; f of 0 is always true.
        if ((this.flags & f) == f) {
            return true;
        }
        return false;
    }

    public final void setFlag(byte f, boolean state) {
        if (state) {
            this.flags = (byte) (this.flags | f);
        } else {
            // f ^ -1 is the bitwise complement of f, which clears only f's bits.
            this.flags = (byte) (this.flags & (f ^ -1));
        }
    }
}
