/*
 * Type 2 protocol message whose body is one signed byte, value, which stays 0 until readFrom
 * replaces it; write and readFrom each handle exactly that one byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LoginResponseMessage extends ProtocolMessage {
    public byte value = 0;

    public final byte getType() {
        return 2;
    }

    public final void readFrom(DataInputStream stream) throws IOException {
        this.value = stream.readByte();
    }

    public final void write(DataOutputStream stream) throws IOException {
        stream.writeByte(this.value);
    }
}
