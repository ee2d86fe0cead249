/*
 * A serializable ad record holding a timestamp, text, an icon attachment, a list of AdItems and a
 * header map. readFields reads the fields in exactly the order write emits them, so the two must
 * change together. The field defaults mean a fresh instance has no null fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class MessageAd extends SerializableRecord {
    public long timestamp = 0;
    public String text = "";
    public Attachment icon = new Attachment();
    public AdItem[] attachments = new AdItem[0];
    public Hashtable headers = new Hashtable();

    public MessageAd() {
    }

    public static MessageAd getDefault() {
        return null;
    }

    public final void readFields(DataInputStream dataInputStream) throws IOException {
        timestamp = dataInputStream.readLong();
        text = dataInputStream.readUTF();
        icon.read(dataInputStream);
        // The item count is a single signed byte, so only lists of 0 to 127 items round-trip. A
        // negative count byte makes this array allocation throw.
        attachments = new AdItem[dataInputStream.readByte()];
        for (int i = 0, n = attachments.length; i < n; i++) {
            attachments[i] = new AdItem();
            attachments[i].readFrom(dataInputStream);
        }
        headers = readMap(dataInputStream);
    }

    public final void write(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeLong(timestamp);
        dataOutputStream.writeUTF(text);
        icon.write(dataOutputStream);
        dataOutputStream.writeByte(attachments.length);
        for (int i = 0, n = attachments.length; i < n; i++) {
            attachments[i].writeTo(dataOutputStream);
        }
        writeMap(dataOutputStream, headers);
    }
}
