/*
 * A protocol message of type 10 that carries a string value and a status byte. readFrom and write
 * both handle the string first and the byte second, so a written message reads back field for
 * field.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DialEventMessage extends ProtocolMessage implements Persistable {

  public String value;
  public byte status;

  public final byte getType() {
    return 10;
  }

  public final void readFrom( final DataInputStream in ) throws IOException {
    value = SerializableRecord.readString( in );
    status = in.readByte();
  }

  public final void write( final DataOutputStream out ) throws IOException {
    SerializableRecord.writeString( out, value );
    out.writeByte( status );
  }
}
