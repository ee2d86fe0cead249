/*
 * Holds a byte payload tagged with a long id and serializes it as the id, an int length, then the
 * raw bytes. The id in decimal text serves as the type id.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public final class BinaryContent extends SerialObject {
   // members
   public byte[] data = null;
   private long id = 0;

   // construction
   public BinaryContent() { }

   public BinaryContent(long id, byte[] data) {
      this.id = id;
      this.data = data;
   }

   // operations
   public final String getTypeId() {
      return String.valueOf(id);
   }

   public final void read(DataInputStream in) throws IOException {
      id = in.readLong();
      data = readBytes(in, in.readInt());
   }

   private static byte[] readBytes(DataInputStream in, int length) throws IOException {
      if (length < 0) {
         throw new IOException("Invalid content length: " + length);
      }

      // Reads in chunks of at most 4096 bytes, so the buffer grows only as bytes arrive instead of
      // being sized from the length up front; for example, length 10000 reads 4096, 4096, then
      // 1808.
      byte[] chunk = new byte[Math.min(length, 4096)];
      ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
      int remaining = length;

      while (remaining > 0) {
         int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
         // A negative count means the stream ended before all length bytes arrived.
         if (n < 0) {
            throw new EOFException();
         }
         buffer.write(chunk, 0, n);
         remaining -= n;
      }

      return buffer.toByteArray();
   }

   public final void write(DataOutputStream out) throws IOException {
      out.writeLong(id);
      out.writeInt(data.length);
      out.write(data);
   }
}
