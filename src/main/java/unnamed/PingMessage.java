/*
 * Message of type 3 with an empty body: readFrom and write touch no bytes, so it carries nothing
 * beyond its type.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PingMessage extends ProtocolMessage {
    public final byte getType() {
        return 3;
    }

    public final void readFrom(DataInputStream stream) throws IOException {
    }

    public final void write(DataOutputStream stream) throws IOException {
    }
}
