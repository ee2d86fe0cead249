/*
 * Wraps a single byte as a Message of type 0x02, encoded as exactly that one byte and starting at
 * zero.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ByteFlagProperty extends Message {
   public byte value;
   public ByteFlagProperty() {
      super();
      this.value = 0;
   }
   public final byte getType() {
      return 0x02;
   }
   public final void read(final DataInputStream is) throws IOException {
      this.value = is.readByte();
   }
   public final void write(final DataOutputStream os) throws IOException {
      os.writeByte(this.value);
   }
}
