package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Message extends SerializableRecord {
   // members
   public long id = 0;
   public long corrId = 0;
   public long timestamp = System.currentTimeMillis();
   public byte type = 0;

   // operations
   public abstract byte getType();
   public abstract void read(DataInputStream stream) throws IOException;
   public abstract void write(DataOutputStream stream) throws IOException;

   public String toString() {
      // getType() is used directly as an index into MessageType.typeNames, so every subclass's type
      // code must be a valid index there.
      return ("MSG: type=" + MessageType.typeNames[getType()]
              + ", id=" + id
              + ", corrId=" + corrId);
   }
}
