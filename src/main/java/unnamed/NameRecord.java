package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stored record wrapping a ContactProfile, identified by an explicit name
 * or else by the payload phone.
 */
public final class NameRecord extends StorableRecord {

  public ContactProfile payload = new ContactProfile();

  public NameRecord() {
    // empty
  }

  private String name = null;

  public NameRecord( final String name ) {
    this.name = name;
  }

  /**
   * Only the payload is serialized and name is not. A record read back from storage is therefore
   * identified by its payload phone.
   */
  public final String getRecordId() {
    return name == null
      ? payload.phone
      : name;
  }

  public final void writeTo( final DataOutputStream output ) throws IOException
  {
    payload.write( output );
  }

  public final void readFrom( final DataInputStream input ) throws IOException {
    payload.readFrom( input );
  }
}
