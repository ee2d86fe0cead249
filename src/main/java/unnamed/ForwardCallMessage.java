/*
 * Protocol message with type code 7 that carries an address type byte, an address, a label,
 * content, extra text and an urgent flag. readFrom and write use the same field order, so a
 * written message reads back field for field.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ForwardCallMessage extends ProtocolMessage implements Persistable {

  /**
   * address type
   */
  public byte type;

  /**
   * the address itself
   */
  public String address;

  /**
   * textual label
   */
  public String label;

  /**
   * any text
   */
  public String content;

  /**
   * extra info
   */
  private String extra;

  /**
   * urgent flag
   */
  public boolean urgent;

  public final byte getType() {
    return 7;
  }

  public final void readFrom( final DataInputStream input ) throws IOException {
    // Order is the type byte, then four strings through SerializableRecord, then the boolean.
    // Changing the order in only one of the two methods breaks reading of data already written.
    type = input.readByte();
    address = SerializableRecord.readString( input );
    label = SerializableRecord.readString( input );
    content = SerializableRecord.readString( input );
    extra = SerializableRecord.readString( input );
    urgent = input.readBoolean();
  }

  public final void write( final DataOutputStream output ) throws IOException {
    output.writeByte( type );
    SerializableRecord.writeString( output, address );
    SerializableRecord.writeString( output, label );
    SerializableRecord.writeString( output, content );
    SerializableRecord.writeString( output, extra );
    output.writeBoolean( urgent );
  }
}
