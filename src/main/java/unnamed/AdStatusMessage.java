/*
 * Protocol message of type 15 carrying a kind byte and a text; write emits the byte and then the
 * text through SerializableRecord.writeString, and readFrom reads them back in that same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AdStatusMessage extends ProtocolMessage implements Persistable
{
    public byte kind;
    public String text;
    
    public final byte getType() {
        return 15;
    }
    
    public final void readFrom(final DataInputStream dataInputStream) throws IOException {
        this.kind = dataInputStream.readByte();
        this.text = SerializableRecord.readString(dataInputStream);
    }
    
    public final void write(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeByte(this.kind);
        SerializableRecord.writeString(dataOutputStream, this.text);
    }
}
