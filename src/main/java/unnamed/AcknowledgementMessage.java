/*
 * Protocol message with type code 4 and an empty body: readFrom and write touch no bytes, so only
 * the type code carries meaning.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AcknowledgementMessage extends ProtocolMessage
{
    public AcknowledgementMessage() {
    }
    
    public final byte getType() {
        return 4;
    }
    
    public final void readFrom(final DataInputStream dataInputStream) throws IOException {
    }
    
    public final void write(final DataOutputStream dataOutputStream) throws IOException {
    }
}
