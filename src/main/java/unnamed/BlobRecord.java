/*
 * Holds an opaque byte payload keyed by a long id, written as the id, then the payload length,
 * then the raw bytes; getTypeId returns the id as decimal text.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BlobRecord extends SerialObject {
   public byte[] data;
   private long id;
   public BlobRecord() {
      data = null;
      id = 0L;
   }
   public BlobRecord(final long id, final byte[] data) {
      super();
      this.id = id;
      this.data = data;
   }
   public final String getTypeId() {
      return String.valueOf(this.id);
   }
   public final void read(final DataInputStream is) throws IOException {
      this.id = is.readLong();
      // The length prefix sizes the buffer directly, and readFully either fills it completely or
      // throws at end of stream.
      this.data = new byte[is.readInt()];
      is.readFully(this.data);
   }
   public final void write(final DataOutputStream os) throws IOException {
      os.writeLong(this.id);
      // data must be set before writing; the no-argument constructor leaves it null.
      os.writeInt(this.data.length);
      os.write(this.data);
   }
}
