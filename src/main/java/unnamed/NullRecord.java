package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NullRecord extends ProtocolMessage {

    public final byte getType() {
        return 3;
    }

    public final void readFrom(DataInputStream datainputstream) throws IOException {
    }

    public final void write(DataOutputStream dataoutputstream) throws IOException {
    }

    public NullRecord() {
    }
}
