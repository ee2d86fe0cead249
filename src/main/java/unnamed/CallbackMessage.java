package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class CallbackMessage extends ProtocolMessage implements Persistable {

    public boolean showAlert;
    public String display;
    public String extra;
    public String user;
    public Vector addresses;

    public CallbackMessage() {
        addresses = new Vector();
    }

    /**
     * Index 23 in MessageType.typeNames is "INIT_CALL".
     */
    public byte getType() {
        return 23;
    }

    /**
     * Must mirror write(): flag, display, extra, user, then the list. Changing the order on one
     * side breaks the wire format.
     */
    public void readFrom(DataInputStream in) throws IOException {
        this.showAlert = in.readBoolean();
        this.display = SerializableRecord.readString(in);
        this.extra = SerializableRecord.readString(in);
        this.user = SerializableRecord.readString(in);
        this.addresses = readList(in);
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeBoolean(this.showAlert);
        SerializableRecord.writeString(out, this.display);
        SerializableRecord.writeString(out, this.extra);
        SerializableRecord.writeString(out, this.user);
        writeList(out, this.addresses);
    }
}
