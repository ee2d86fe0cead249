package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ItemArray extends Message implements Encodable {
    
    public NotifyRecord[] items = new NotifyRecord[0];
    
    public final byte getType() {
        return 9;
    }

    public final void read(final DataInputStream in) throws IOException {
        // The count comes first, then each record in order. A negative count is rejected.
        final int count = in.readInt();
        if (count < 0) {
            throw new IOException("Invalid item count: " + count);
        }
        final Vector records = new Vector();
        for (int i = 0; i < count; i++) {
            final NotifyRecord record = new NotifyRecord();
            record.read(in);
            records.addElement(record);
        }
        // items is replaced only after every record has been read, so a failed read leaves the
        // previous array in place.
        final NotifyRecord[] result = new NotifyRecord[records.size()];
        records.copyInto(result);
        items = result;
    }

    /**
     * Every element must be non-null.
     */
    public final void write(final DataOutputStream out) throws IOException {
        out.writeInt(items.length);
        for (int i = 0; i < items.length; i++) {
            items[i].write(out);
        }
    }
}
