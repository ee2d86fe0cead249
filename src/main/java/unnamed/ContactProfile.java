package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Title and body go through writeUTF, so each must be non-null and encode to at most 65535 bytes.
 */
public final class ContactProfile
    extends SerializableRecord {

    public String title;

    public String body;

    public Attachment from;

    public Attachment to;

    public AdItem[] attachments;

    public Hashtable headers;

    public ContactProfile() {

        title = "";
        body = "";
        from = new Attachment();
        to = new Attachment();
        attachments = new AdItem[0];
        headers = new Hashtable();
    }

    public final void readFrom(DataInputStream in) throws IOException {

        title = in.readUTF();
        body = in.readUTF();

        // Reads into the existing from and to objects rather than new ones.
        from.read(in);
        to.read(in);

        // The count is one unsigned byte, so only up to 255 attachments round-trip. writeByte
        // keeps only the low 8 bits.
        attachments = new AdItem[in.readUnsignedByte()];

        for (int k = 0, cnt = attachments.length; k < cnt; k++) {

            attachments[k] = new AdItem();
            attachments[k].readFrom(in);
        }

        headers = readMap(in);
    }

    public final void write(DataOutputStream out) throws IOException {

        out.writeUTF(title);
        out.writeUTF(body);

        from.write(out);
        to.write(out);

        out.writeByte(attachments.length);

        for (int k = 0, cnt = attachments.length; k < cnt; k++) {
            attachments[k].writeTo(out);
        }

        writeMap(out, headers);
    }
}
