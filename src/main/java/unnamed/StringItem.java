package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StringItem extends Message {
    
    private String value;
    
    public final byte getType() {
        return 11;
    }

    /**
     * One string goes through SerializableRecord, and write must stay the mirror of read.
     */
    public final void read(final DataInputStream in) throws IOException {
        value = readString(in);
    }

    public final void write(final DataOutputStream out) throws IOException {
        writeString(out, value);
    }
}
