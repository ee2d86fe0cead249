/*
 * Stores an account in a Contact3 record, mapping id, name and address onto its name, address and
 * note fields and the enabled and encrypted switches onto flags 1 and 2.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class UserAccount extends Persistable
{
  public Contact3 data = new Contact3();    // Contact objects represent accounts too
  public boolean active;

  public UserAccount()
  {
    active = false;
  }

  /**
   * Accounts are keyed by display name, which lives in data.address.
   */
  public final String getKey() {
    return getName();
  }

  public final void writeTo(DataOutputStream recordOut)
    throws IOException
  {
    // Only data is written, so active is not part of the stored record.
    MessageCodec.getInstance().write(data, recordOut);
  }

  public final void readFrom(DataInputStream recordIn)
    throws IOException
  {
    // Replaces data with the decoded object; the record must decode to a Contact3 or the cast
    // throws.
    data = (Contact3) MessageCodec.getInstance().read(recordIn);
  }

  public final String getId() {
    return data.name;
  }

  public final void setId(String id) {
    data.name = id;
  }

  public final String getName() {
    return data.address;
  }

  public final void setName(String name) {
    data.address = name;
  }

  public final String getAddress() {
    return data.note;
  }

  public final void setAddress(String address) {
    data.note = address;
  }

  public final boolean isEncrypted() {
    return data.hasFlag((byte) 2);
  }

  public final void setEncrypted(boolean encrypted) {
    data.setFlag((byte) 2, encrypted);
  }
  
  public final boolean isEnabled() {
    return data.hasFlag((byte) 1);
  }

  public final void setEnabled(boolean enabled) {
    data.setFlag((byte) 1, enabled);
  }
}
