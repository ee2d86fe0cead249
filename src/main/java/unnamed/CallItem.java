/*
 * Wraps a NotifyRecord as a list item, delegating serialization to the shared Serializer instance
 * and exposing the record's fields through getters.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CallItem extends SerialObject {
   // members
   public NotifyRecord info = new NotifyRecord();

   // operations
   public final String getTypeId() {
      return info.phone;
   }

   public final void write(DataOutputStream out) throws IOException {
      Serializer.getInstance().write(info, out);
   }

   public final void read(DataInputStream in) throws IOException {
      info = (NotifyRecord)Serializer.getInstance().read(in);
   }

   public final String getIconPath() {
      // Kind 0 gives the point-to-point icon path and kind 1 the conference one; any other kind
      // returns null, so callers must handle having no icon.
      switch (info.kind) {
         case 0:
            return "/call/p2pcall.png";
         case 1:
            return "/call/conf.png";
         default:
            return null;
      }
   }

   public final byte getKind() {
      return info.kind;
   }

   /**
    * getNumber returns the record's name field, while getName and getTypeId return its phone
    * field.
    */
   public final String getNumber() {
      return info.name;
   }

   public final String getName() {
      return info.phone;
   }

   public final String getRealNumber() {
      return info.realNumber;
   }

   public final boolean isActive() {
      return info.active;
   }

   public final void setActive(boolean value) {
      info.active = value;
   }

   public final long getTimestamp() {
      return info.timestamp;
   }
}
