package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wraps a ForwardCallMessage. The forward number is the record's label and also the record id, the
 * label is its address, the real number is its content, and enabled is its urgent flag.
 */
public final class ForwardEntry
    extends StorableRecord {

    public ForwardCallMessage record;

    public ForwardEntry() {
        this.record = new ForwardCallMessage();
    }

    public final String getRecordId() {
        return record.label;
    }

    public final void writeTo(DataOutputStream out) throws IOException {

        MessageCodec codec = MessageCodec.getDefault();

        codec.writeMessage(record, out);
    }

    /**
     * Replaces the record with the decoded message. A message of another type fails the cast.
     */
    public final void readFrom(DataInputStream in) throws IOException {

        MessageCodec codec = MessageCodec.getDefault();

        record = (ForwardCallMessage) codec.readMessage(in);
    }

    public final String getIconPath() {

        // Type 0 uses the point-to-point icon and type 1 the conference icon. Any other type has
        // no icon.
        switch (record.type) {
            case 0:
                return "/call/p2pcall.png";

            case 1:
                return "/call/conf.png";

            default:
                return null;
        }
    }

    public final byte getType() {
        return record.type;
    }

    public final String getLabel() {
        return record.address;
    }

    public final String getForwardNumber() {
        return record.label;
    }

    public final String getRealNumber() {
        return record.content;
    }

    public final boolean isEnabled() {
        return record.urgent;
    }

    public final void setEnabled(boolean enabled) {
        record.urgent = enabled;
    }

    public final long getTimestamp() {
        return record.timestamp;
    }
}
