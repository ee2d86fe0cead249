package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message of type 12 carrying a contact's name, address, note and two flag bytes.
 */
public final class Contact3 extends Message2 implements Labeled {
    private byte flags;
    public byte type2 = 0;
    public String name;
    public String address;
    public String note;

    public final byte getType() {
        return 12;
    }

    /**
     * Reads fields in the same order writeTo writes them.
     */
    public final void readBody(DataInputStream in) throws IOException {
        this.name = ByteSerializable.readString(in);
        this.address = ByteSerializable.readString(in);
        this.note = ByteSerializable.readString(in);
        this.flags = in.readByte();
        this.type2 = in.readByte();
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        ByteSerializable.writeString(out, this.name);
        ByteSerializable.writeString(out, this.address);
        ByteSerializable.writeString(out, this.note);
        out.writeByte(this.flags);
        out.writeByte(this.type2);
    }

    /**
     * Strings are immutable, so sharing the references makes an independent copy.
     */
    public final Contact3 copy() {
        Contact3 copy = new Contact3();
        copy.name = this.name;
        copy.address = this.address;
        copy.note = this.note;
        copy.flags = this.flags;
        copy.type2 = this.type2;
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
