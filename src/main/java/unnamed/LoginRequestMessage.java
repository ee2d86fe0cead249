/*
 * Serializes one long as the entire message body: write emits exactly eight big-endian bytes and
 * readFrom consumes exactly eight, so the two must stay symmetric.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message type 1, whose payload is a single 8-byte long value.
 */
public final class LoginRequestMessage
    extends ProtocolMessage {

    public long value;

    public LoginRequestMessage() {
        super();
    }

    public final byte getType() {
        return 1;
    }

    public final void readFrom(DataInputStream in) throws IOException {
        value = in.readLong();
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeLong(value);
    }
}
