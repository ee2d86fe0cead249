/*
 * Contact record holding phone, name, two attachments, a counted array of ad items and a header
 * map. readFrom and write use the same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Phone and name go through writeUTF, so each must be non-null and encode to at most 65535 bytes.
 */
public final class ContactProfile
    extends SerializableRecord {

    public String phone;

    public String name;

    public Attachment avatar;

    public Attachment icon;

    public AdItem[] attachments;

    public Hashtable headers;

    public ContactProfile() {

        phone = "";
        name = "";
        avatar = new Attachment();
        icon = new Attachment();
        attachments = new AdItem[0];
        headers = new Hashtable();
    }

    public final void readFrom(DataInputStream in) throws IOException {

        phone = in.readUTF();
        name = in.readUTF();

        // Reads into the existing avatar and icon objects rather than new ones.
        avatar.read(in);
        icon.read(in);

        // The count is read as an unsigned byte, from 0 to 255.
        attachments = new AdItem[in.readUnsignedByte()];

        for (int k = 0, cnt = attachments.length; k < cnt; k++) {

            attachments[k] = new AdItem();
            attachments[k].readFrom(in);
        }

        // The header map is replaced, not merged.
        headers = readMap(in);
    }

    public final void write(DataOutputStream out) throws IOException {

        out.writeUTF(phone);
        out.writeUTF(name);

        avatar.write(out);
        icon.write(out);

        // writeByte keeps only the low 8 bits, so the count matches readFrom only for 0 to 255
        // items.
        out.writeByte(attachments.length);

        for (int k = 0, cnt = attachments.length; k < cnt; k++) {
            attachments[k].writeTo(out);
        }

        writeMap(out, headers);
    }
}
