/*
 * Stores one message record: a TextMessage entry plus a status byte, an SMS count and a cost,
 * serialized in a fixed order by readFrom and writeTo. The status byte sets direction, with 0
 * outgoing and negative incoming, and getRecordId builds the record key from a fixed label or from
 * status, entry name and id. The remaining accessors delegate to the entry, and the flag accessors
 * test or set single bits in its flags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CallRecord extends StorableRecord {
	/**
	 * Starts as a new TextMessage so the incoming constructor can set entry.id directly.
	 */
	public TextMessage entry = new TextMessage();
	public byte status = 0;
	public int smsCount;
	public int cost;
	/**
	 * Set only by the outgoing constructor; when present it fixes the record id regardless of
	 * status or entry.
	 */
	private String label = null;

	public CallRecord() {
		super();
	}
	
	public CallRecord(TextMessage file) {
		super();
		this.entry = file;
	}
	
	/**
	 * With outgoing true and id 7 the label becomes "out-7" and entry.id keeps its default; with
	 * false, entry.id becomes 7 and the id later follows the status.
	 */
	public CallRecord(boolean outgoing, long id) {
		if (outgoing) {
			this.label = new StringBuffer().append("out-").append(id).toString();
		}
		else this.entry.id = id;
	}
	
	/**
	 * Example: status 0 and id 7 give "out-7". Status -1, name x and id 7 give "in-x#7".
	 */
	public final String getRecordId() {
		if (this.label != null) return this.label;
		else {
			// Positive statuses also take the "out-" form here, though isOutgoing is true only
			// for 0.
			if (this.status >= 0) {
				return new StringBuffer().append("out-").append(this.entry.id).toString();
			} else return new StringBuffer().append("in-").append(this.entry.name).append("#").append(this.entry.id).toString();
		}
	}
	
	public final boolean isIncoming() {
		// Any negative status is incoming. -1 is also unread.
		if (this.status < 0) return true;
		return false;
	}
	
	public final boolean isOutgoing() {
		if (this.status == 0) return true;
		return false;
	}
	
	public final boolean isUnread() {
		if (this.status == -1) return true;
		return false;
	}
	
	/**
	 * Reads in the order writeTo writes: message, status byte, SMS count, cost; changing one side
	 * breaks stored records. The label is not restored, so getRecordId of a read record depends on
	 * its status.
	 */
	public final void readFrom(final DataInputStream dataInputStream) throws IOException {
		this.entry = (TextMessage) MessageCodec.getDefault().readMessage(dataInputStream);
		this.status = dataInputStream.readByte();
		this.smsCount = dataInputStream.readInt();
		this.cost = dataInputStream.readInt();
	}

	public final void writeTo(final DataOutputStream dataOutputStream) throws IOException {
		final MessageAd header = this.entry.header;
		// The entry is written with the default header and its own header is put back
		// afterwards, so a read record carries the default header.
		this.entry.setHeader(MessageAd.getDefault());
		MessageCodec.getDefault().writeMessage(this.entry, dataOutputStream);
		this.entry.setHeader(header);
		dataOutputStream.writeByte(this.status);
		dataOutputStream.writeInt(this.smsCount);
		dataOutputStream.writeInt(this.cost);
	}
	
	public final MessageAd getHeader() {
		return this.entry.header;
	}
	
	public final Attachment[] getAttachments() {
		return this.entry.attachments;
	}
	
	public final String getName() {
		return this.entry.name;
	}
	
	public final String getText() {
		return this.entry.text;
	}
	
	/**
	 * Unlike the other setters, goes through the entry's setHeader instead of assigning the field.
	 */
	public final void setHeader(MessageAd record) {
		this.entry.setHeader(record);
	}
	
	public final void setAttachments(final Attachment[] attachments) {
		this.entry.attachments = attachments;
	}
	
	public final void setName(final String name) {
		this.entry.name = name;
	}
	
	public final void setText(final String text) {
		this.entry.text = text;
	}
	
	public final long getTimestamp() {
		return this.entry.timestamp;
	}
	
	/**
	 * Flag bits used: 1 starred, 4 important, 8 buzz, 16 special, 32 sent as SMS, 64 synced, 128 locked
	 * and 256 contact card. Each must stay distinct.
	 */
	public final boolean isImportant() {
		return this.entry.hasFlag((short) 4);
	}
	
	public final void setImportant(final boolean value) {
		this.entry.setFlag((short) 4, value);
	}
	
	public final boolean isStarred() {
		return this.entry.hasFlag((short) 1);
	}
	
	public final void setStarred(final boolean value) {
		this.entry.setFlag((short) 1, value);
	}
	
	public final boolean isSynced() {
		return this.entry.hasFlag((short) 64);
	}
	
	public final void setSynced(final boolean value) {
		this.entry.setFlag((short) 64, value);
	}
	
	public final void setSentAsSms(final boolean value) {
		this.entry.setFlag((short) 32, value);
	}
	
	public final boolean isSentAsSms() {
		return this.entry.hasFlag((short) 32);
	}
	
	public final void setBuzz(final boolean value) {
		this.entry.setFlag((short) 8, value);
	}
	
	public final boolean isBuzz() {
		return this.entry.hasFlag((short) 8);
	}

	public final void setContactCard(final boolean value) {
		this.entry.setFlag((short) 256, value);
	}
	
	public final boolean isContactCard() {
		return this.entry.hasFlag((short) 256);
	}
	
	/**
	 * The locked and special bits can be tested here, but no method of this class sets them.
	 */
	public final boolean isLocked() {
		return this.entry.hasFlag((short) 128);
	}
	
	public final boolean isSpecial() {
		return this.entry.hasFlag((short) 16);
	}
}
