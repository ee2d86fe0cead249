/*
 * Protocol message of type 22 whose body is a single byte value, written by write and read back by
 * readFrom; a fresh instance holds 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RegisterResponseMessage extends ProtocolMessage
{
    public byte value;
    
    public RegisterResponseMessage() {
        this.value = 0;
    }
    
    public final byte getType() {
        return 22;
    }
    
    public final void readFrom(final DataInputStream dataInputStream) throws IOException {
        this.value = dataInputStream.readByte();
    }
    
    public final void write(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeByte(this.value);
    }
}
