/*
 * An acknowledgement message with type code 1, whose body on the wire is one long, the
 * acknowledged id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AckMessage extends Message {
   // members
   public long ackId;

   // operations
   public final byte getType() {
      return 1;
   }

   public final void read(DataInputStream in) throws IOException {
      ackId = in.readLong();
   }

   public final void write(DataOutputStream out) throws IOException {
      out.writeLong(ackId);
   }
}
