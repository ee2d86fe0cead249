package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class EntryList extends Message2 {

    public UserAccount entries[];

    public EntryList() {
        entries = new UserAccount[0];
    }

    public final byte getType() {
        return 17;
    }

    public final void readBody(DataInputStream datainputstream) throws IOException {
        entries = new UserAccount[datainputstream.readInt()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new UserAccount();
            entries[i].read(datainputstream);
        }
    }

    public final void writeTo(DataOutputStream dataoutputstream) throws IOException {
        dataoutputstream.writeInt(entries.length);
        for (int i = 0; i < entries.length; i++) {
            entries[i].writeTo(dataoutputstream);
        }
    }
}
