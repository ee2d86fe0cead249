package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TextMessage extends ProtocolMessage implements Persistable {
    public String name;
    public String text;
    private short textFlags;
    public Attachment[] attachments = new Attachment[0];
    public MessageAd header = null;

    @Override
    public final byte getType() {
        return 5;
    }

    @Override
    public final void readFrom(DataInputStream in) throws IOException {
        this.name = SerializableRecord.readString(in);
        this.text = SerializableRecord.readString(in);
        this.textFlags = in.readShort();
        // Fields are read in exactly the order write() emits them. The attachment count is stored as a
        // single byte.
        this.attachments = new Attachment[in.readUnsignedByte()];
        int count = this.attachments.length;

        for (int i = 0; i < count; ++i) {
            (this.attachments[i] = new Attachment()).read(in);
        }

        // The header follows the attachments and exists in the stream only when flag 2 is set.
        if (this.hasFlag((short) 2)) {
            this.header = new MessageAd();
            this.header.readFields(in);
        }

    }

    @Override
    public final void write(DataOutputStream out) throws IOException {
        SerializableRecord.writeString(out, this.name);
        SerializableRecord.writeString(out, this.text);
        out.writeShort(this.textFlags);
        out.writeByte(this.attachments.length);
        int count = this.attachments.length;

        for (int i = 0; i < count; ++i) {
            this.attachments[i].write(out);
        }

        // Flag 2 must match a non-null header; setHeader keeps them in step.
        if (this.hasFlag((short) 2)) {
            this.header.write(out);
        }

    }

    public final void setHeader(MessageAd header) {
        this.header = header;
        this.setFlag((short) 2, header != null);
    }

    public final boolean hasFlag(short flag) {
        // True only when every bit of the given flag is set.
        if ((this.textFlags & flag) == flag) {
            return true;
        }

        return false;
    }

    public final void setFlag(short flag, boolean enabled) {
        int updated;
        if (enabled) {
            updated = this.textFlags | flag;
        } else {
            updated = this.textFlags & ~flag;
        }

        // Cast back to short, keeping the 16 stored bits.
        this.textFlags = (short) updated;
    }
}
