package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TextMessage extends Message2 implements Persistable {
    public String name;
    public String path;
    private short flags4;
    public Attachment[] children = new Attachment[0];
    public MessageRecord attachment = null;

    @Override
    public final byte getType() {
        return 5;
    }

    @Override
    public final void readFrom(DataInputStream in) throws IOException {
        this.name = SerializableRecord.readString(in);
        this.path = SerializableRecord.readString(in);
        this.flags4 = in.readShort();
        // Fields are read in exactly the order write() emits them. The child count is stored as a
        // single byte.
        this.children = new Attachment[in.readUnsignedByte()];
        int count = this.children.length;

        for (int i = 0; i < count; ++i) {
            (this.children[i] = new Attachment()).read(in);
        }

        // The attachment follows the children and exists in the stream only when flag 2 is set.
        if (this.hasFlag((short) 2)) {
            this.attachment = new MessageRecord();
            this.attachment.readFields(in);
        }

    }

    @Override
    public final void write(DataOutputStream out) throws IOException {
        SerializableRecord.writeString(out, this.name);
        SerializableRecord.writeString(out, this.path);
        out.writeShort(this.flags4);
        out.writeByte(this.children.length);
        int count = this.children.length;

        for (int i = 0; i < count; ++i) {
            this.children[i].write(out);
        }

        // Flag 2 must match a non-null attachment; setAttachment keeps them in step.
        if (this.hasFlag((short) 2)) {
            this.attachment.write(out);
        }

    }

    public final void setAttachment(MessageRecord attachment) {
        this.attachment = attachment;
        this.setFlag((short) 2, attachment != null);
    }

    public final boolean hasFlag(short flag) {
        // True only when every bit of the given flag is set.
        if ((this.flags4 & flag) == flag) {
            return true;
        }

        return false;
    }

    public final void setFlag(short flag, boolean enabled) {
        TextMessage entry;
        int updated;
        if (enabled) {
            entry = this;
            updated = this.flags4 | flag;
        } else {
            entry = this;
            updated = this.flags4 & ~flag;
        }

        // Cast back to short, keeping the 16 stored bits.
        entry.flags4 = (short) updated;
    }
}
