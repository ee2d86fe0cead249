/*
 * Protocol message of type 3 with an empty body: reading and writing consume and produce no bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NullRecord extends ProtocolMessage {

    public final byte getType() {
        return 3;
    }

    public final void readFrom(DataInputStream in) throws IOException {
    }

    public final void write(DataOutputStream out) throws IOException {
    }

    public NullRecord() {
    }
}
