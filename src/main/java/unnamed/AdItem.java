/*
 * One ad action record, serialized as a kind byte, a label and a URL as modified-UTF strings, then
 * the icon attachment; readFrom and writeTo keep this same field order, so the two must change
 * together.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AdItem {

  public byte kind;
  public String label;
  public String url;
  public Attachment icon;

  /**
   * Defaults leave no field null, so a fresh item can be written before anything is read into it.
   */
  public AdItem() {
    this.kind = 0;
    this.label = "";
    this.url = "";
    this.icon = new Attachment();
  }

  public final void readFrom(final DataInputStream dataInputStream) throws IOException {
    this.kind = dataInputStream.readByte();
    this.label = dataInputStream.readUTF();
    this.url = dataInputStream.readUTF();
    this.icon.read(dataInputStream);
  }

  public final void writeTo(final DataOutputStream dataOutputStream) throws IOException {
    dataOutputStream.writeByte(this.kind);
    dataOutputStream.writeUTF(this.label);
    dataOutputStream.writeUTF(this.url);
    this.icon.write(dataOutputStream);
  }
}
