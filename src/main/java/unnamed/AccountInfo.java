/*
 * Serializes an account record to and from a data stream as two UTF strings, two attachment
 * blocks, a byte-counted array of entries and a trailing map. Read and write must keep this exact
 * field order, because each decodes only what the other wrote in that sequence.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class AccountInfo extends SerializableRecord {
   // fields
   public String userName = "";
   public String displayName = "";
   public Attachment primaryAddress = new Attachment();
   public Attachment secondaryAddress = new Attachment();
   public AdEntry[] extensions = new AdEntry[0];
   private Hashtable properties = new Hashtable();

   // methods
   public final void read(DataInputStream in) throws IOException {
      int i;
      int count;

      userName = in.readUTF();
      displayName = in.readUTF();

      // Read in place into the existing Attachment instances.
      primaryAddress.read(in);
      secondaryAddress.read(in);

      // The count is a single unsigned byte (0 to 255), matching write's writeByte, so extensions
      // must hold at most 255 entries for a round trip to agree.
      extensions = new AdEntry[in.readUnsignedByte()];
      for (i = 0, count = extensions.length; i < count; i++) {
         extensions[i] = new AdEntry();
         extensions[i].read(in);
      }

      properties = readMap(in);
   }

   public final void write(DataOutputStream out) throws IOException {
      int i;
      int count;

      out.writeUTF(userName);
      out.writeUTF(displayName);

      primaryAddress.write(out);
      secondaryAddress.write(out);

      out.writeByte(extensions.length);
      for (i = 0, count = extensions.length; i < count; i++) {
         extensions[i].write(out);
      }

      writeMap(out, properties);
   }
}
