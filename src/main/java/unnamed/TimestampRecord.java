package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message that holds a timestamp.
 */
public final class TimestampRecord extends Message {
    /** The timestamp value. */
    public long value;

    public TimestampRecord() {
    }

    public final byte getType() {
        return 1;
    }

    /**
     * The body is a single long, in the same layout as write.
     */
    public final void read(DataInputStream input) throws IOException {
        value = input.readLong();
    }

    public final void write(DataOutputStream output) throws IOException {
        output.writeLong(value);
    }
}
