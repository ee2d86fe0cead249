/*
 * A contacts sync message with type code 24. It carries a kind byte, an active flag, name, phone
 * and email strings, total and offset counts, a list of items and an attribute map.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class ContactsSyncMessage extends Message implements Persistable {
   // members
   public byte kind;
   private boolean active;
   private String name;
   private String phone;
   private String email;
   public int total;
   public int offset;
   public Vector items = new Vector();
   private Hashtable attributes = new Hashtable();

   // operations
   public final byte getType() {
      // Type code 24 must be a valid index into MessageType.typeNames.
      return 24;
   }

   public final void read(DataInputStream in) throws IOException {
      kind = in.readByte();
      active = in.readBoolean();
      name = readString(in);
      phone = readString(in);
      email = readString(in);
      // total and offset sit between the strings and the list. Read must mirror write's field
      // order exactly, or every later field is misread.
      total = in.readInt();
      offset = in.readInt();

      items = readList(in);
      attributes = readMap(in);
   }

   public final void write(DataOutputStream out) throws IOException {
      out.writeByte(kind);
      out.writeBoolean(active);
      writeString(out, name);
      writeString(out, phone);
      writeString(out, email);
      out.writeInt(total);
      out.writeInt(offset);

      writeList(out, items);
      writeMap(out, attributes);
   }
}
