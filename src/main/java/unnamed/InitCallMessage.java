package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class InitCallMessage extends Message {

    public boolean enabled;
    public String display;
    public String number;
    public String user;
    public Vector entries;

    public InitCallMessage() {
        entries = new Vector();
    }

    /**
     * Index 23 in MessageType.NAMES is "INIT_CALL".
     */
    public byte getType() {
        return 23;
    }

    /**
     * Must mirror write(): flag, display, number, user, then the vector. Changing the order on one
     * side breaks the wire format.
     */
    public void read(DataInputStream in) throws IOException {
        this.enabled = in.readBoolean();
        this.display = RecordBase.readString(in);
        this.number = RecordBase.readString(in);
        this.user = RecordBase.readString(in);
        this.entries = readVector(in);
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeBoolean(this.enabled);
        RecordBase.writeString(out, this.display);
        RecordBase.writeString(out, this.number);
        RecordBase.writeString(out, this.user);
        writeVector(out, this.entries);
    }
}
