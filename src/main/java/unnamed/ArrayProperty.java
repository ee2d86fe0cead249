/*
 * Serializes a list of StatusMessage items as a Message of type 14. On the wire this is an int
 * count followed by each item's own encoding, and read rebuilds the array in that same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ArrayProperty extends Message implements Persistable {
   public StatusMessage[] items;
   public ArrayProperty() {
      super();
      this.items = new StatusMessage[0];
   }
   public final byte getType() {
      return 14;
   }
   public final void read(final DataInputStream is) throws IOException {
      final int count = is.readInt();
      // A negative count is rejected. A count of zero gives an empty array, never null, which
      // matches the constructor.
      if(count < 0) throw new IOException("invalid item count: " + count);
      // The starting capacity is capped at 16, so a huge count read from the stream does not
      // allocate up front; the vector grows only as items are actually read.
      final Vector read = new Vector(Math.min(count, 16));
      for(int i = 0; i < count; ++i) {
         final StatusMessage sm = new StatusMessage();
         sm.read(is);
         read.addElement(sm);
      }
      this.items = new StatusMessage[read.size()];
      read.copyInto(this.items);
   }
   public final void write(final DataOutputStream os) throws IOException {
      os.writeInt(this.items.length);
      for(int i = 0, len = this.items.length; i < len; ++i) {
         this.items[i].write(os);
      }
   }
}
