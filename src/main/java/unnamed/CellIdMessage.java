package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CellIdMessage extends ProtocolMessage {
    private String name;

    public CellIdMessage() {
    }

    /**
     * MessageCodec writes this byte as the header type. readBody hands it to createMessage
     * to pick the class.
     */
    public final byte getType() {
        return 11;
    }

    public final void readFrom(DataInputStream in) throws IOException {
        name = SerializableRecord.readString(in);
    }

    public final void write(DataOutputStream dos) throws IOException {
        SerializableRecord.writeString(dos, name);
    }
}
