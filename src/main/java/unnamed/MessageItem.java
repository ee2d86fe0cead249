/*
 * Wraps an MmsMessage together with a kind byte, where negative means inbound, -1 draft and 0
 * outbound. The getters and setters read and write the wrapped message, and the flag bits 1, 4 and
 * 16 mean unread, marked and archived. Persistence writes the message through MessageCodec
 * followed by the kind.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MessageItem extends Persistable {

    public MmsMessage mms;
    public byte kind;
    private String draftLabel;

    public MessageItem() {
        mms = new MmsMessage();
        kind = 0;
        draftLabel = null;
    }

    public MessageItem(MmsMessage mmsmessage) {
        mms = new MmsMessage();
        kind = 0;
        draftLabel = null;
        mms = mmsmessage;
    }

    /**
     * With flag true, the key is fixed to "out-" plus l and the message id is left unset. With
     * flag false, l becomes the message id.
     */
    public MessageItem(boolean flag, long l) {
        mms = new MmsMessage();
        kind = 0;
        draftLabel = null;
        if (flag) {
            draftLabel = "out-" + l;
        } else {
            mms.id = l;
        }
    }

    public final String getKey() {
        if (draftLabel != null) {
            return draftLabel;
        }
        // For example, kind 0 with id 7 gives "out-7", and kind -1 with address "123" and id 7
        // gives "in-123#7".
        if (kind >= 0) {
            return "out-" + mms.id;
        } else {
            return "in-" + mms.address + "#" + mms.id;
        }
    }

    public final boolean isInbound() {
        // A kind of -1 counts as both inbound and draft. Positive kinds are neither inbound nor
        // outbound.
        if (kind < 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isOutbound() {
        if (kind == 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isDraft() {
        if (kind == -1) {
            return true;
        } else {
            return false;
        }
    }

    public final void readFrom(DataInputStream datainputstream) throws IOException {
        // draftLabel is not persisted, so an item read back takes its key from the id and address.
        mms = (MmsMessage) MessageCodec.getInstance().read(datainputstream);
        kind = datainputstream.readByte();
    }

    public final void writeTo(DataOutputStream dataoutputstream) throws IOException {
        ContactRecord folder = mms.extra;
        // The message is encoded with a copy of its extra record, and the original is put back
        // afterwards. If the write throws, the copy stays attached.
        mms.setExtra(ContactRecord.copy(folder));
        MessageCodec.getInstance().write(mms, dataoutputstream);
        mms.setExtra(folder);
        // The kind follows the message, matching the order readFrom expects.
        dataoutputstream.writeByte(kind);
    }

    public final ContactRecord getFolder() {
        return mms.extra;
    }

    public final MediaContent[] getParts() {
        return mms.attachments;
    }

    public final String getAddress() {
        return mms.address;
    }

    public final String getLabel() {
        return mms.subject;
    }

    public final long getTime() {
        return mms.time;
    }

    public final boolean isMarked() {
        return mms.hasFlag((short) 4);
    }

    public final void setFolder(ContactRecord folder) {
        mms.setExtra(folder);
    }

    public final void setParts(MediaContent[] amediacontent) {
        mms.attachments = amediacontent;
    }

    public final void setAddress(String s) {
        mms.address = s;
    }

    public final void setLabel(String s) {
        mms.subject = s;
    }

    public final void setMarked(boolean flag) {
        mms.setFlag((short) 4, flag);
    }

    public final boolean isUnread() {
        return mms.hasFlag((short) 1);
    }

    public final void setUnread(boolean flag) {
        mms.setFlag((short) 1, flag);
    }

    public final boolean isArchived() {
        return mms.hasFlag((short) 16);
    }
}
