/*
 * Protocol message of type 26 carrying an optional attachment, encoded as a presence boolean
 * followed by the attachment only when that boolean is true.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PayloadMessage extends ProtocolMessage implements OneShotRequest
{
    public Attachment payload;
    
    public PayloadMessage() {
        this.payload = null;
    }
    
    public final byte getType() {
        return 26;
    }
    
    public final void readFrom(final DataInputStream dataInputStream) throws IOException {
        // When the flag is false, payload keeps its current value, null for a fresh instance.
        if (dataInputStream.readBoolean()) {
            (this.payload = new Attachment()).read(dataInputStream);
        }
    }
    
    public final void write(final DataOutputStream dataOutputStream) throws IOException {
        // A null payload is sent as the false flag alone, so readers must check the flag before
        // reading any attachment bytes.
        final boolean hasPayload = this.payload != null;
        dataOutputStream.writeBoolean(hasPayload);
        if (hasPayload) {
            this.payload.write(dataOutputStream);
        }
    }
}
