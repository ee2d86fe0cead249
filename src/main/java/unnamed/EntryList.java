/*
 * Protocol message of type 17 that carries an array of ProfileItem entries. On the wire it is an
 * int count followed by each entry in order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class EntryList extends ProtocolMessage {

    public ProfileItem entries[];

    public EntryList() {
        entries = new ProfileItem[0];
    }

    public final byte getType() {
        return 17;
    }

    public final void readFrom(DataInputStream in) throws IOException {
        // A negative count makes the array allocation throw NegativeArraySizeException.
        entries = new ProfileItem[in.readInt()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new ProfileItem();
            entries[i].readFrom(in);
        }
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(entries.length);
        for (int i = 0; i < entries.length; i++) {
            entries[i].writeTo(out);
        }
    }
}
