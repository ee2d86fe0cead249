/*
 * Protocol message with type code 19. Its body is the status type byte followed by the
 * acknowledged flag, read and written in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Status update for a stored message.
 */
public final class UpdateStatusMessage extends ProtocolMessage implements Persistable {

  public final byte getType() {
    return 19;
  }

  /**
   * status type
   */
  public byte type;

  /**
   * MessageBox sets this to true only for incoming messages.
   */
  public boolean acknowledged;

  public final void readFrom( final DataInputStream input ) throws IOException {
    type = input.readByte();
    acknowledged = input.readBoolean();
  }

  public final void write( final DataOutputStream output ) throws IOException {
    output.writeByte( type );
    output.writeBoolean( acknowledged );
  }
}
