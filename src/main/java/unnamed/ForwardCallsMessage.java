package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ForwardCallsMessage extends ProtocolMessage implements Persistable {
    
    public ForwardCallMessage[] calls = new ForwardCallMessage[0];
    
    public final byte getType() {
        return 9;
    }

    public final void readFrom(final DataInputStream in) throws IOException {
        // The count comes first, then each record in order. A negative count is rejected.
        final int count = in.readInt();
        if (count < 0) {
            throw new IOException("Invalid item count: " + count);
        }
        final Vector records = new Vector();
        for (int i = 0; i < count; i++) {
            final ForwardCallMessage record = new ForwardCallMessage();
            record.readFrom(in);
            records.addElement(record);
        }
        // calls is replaced only after every record has been read, so a failed read leaves the
        // previous array in place.
        final ForwardCallMessage[] result = new ForwardCallMessage[records.size()];
        records.copyInto(result);
        calls = result;
    }

    /**
     * Every element must be non-null.
     */
    public final void write(final DataOutputStream out) throws IOException {
        out.writeInt(calls.length);
        for (int i = 0; i < calls.length; i++) {
            calls[i].write(out);
        }
    }
}
