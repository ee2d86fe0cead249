package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * List of MMS messages with their statuses.
 */
public final class StatusMessageList extends Packet implements Writable {

	/** Message statuses. */
	private Vector statuses = new Vector();
	
	/** MMS messages. */
	private Vector messages = new Vector();

	/**
	 * Constructor.
	 */
	public StatusMessageList() {
	}
	
	// Packet
	
	/**
	 * Get packet type.
	 */
	public final byte getType() {
		// Packet type identifier; it must differ from the other packet types, such as the 16 used
		// by DataChunk.
		return 20;
	}
	
	// Writable

	/**
	 * Serialize to stream.
	 * @param out output stream
	 * @throws IOException if an I/O error occurred
	 */
	public final void writeTo(DataOutputStream out) throws IOException {
		int len = messages.size();
		// The two vectors are parallel; index i in statuses belongs to index i in messages.
		if (statuses.size() != len) {
			throw new IOException("Statuses length does not match messages length");
		}
		out.writeInt(messages.size());
		for (int i = 0; i < len; i++) {
			// Each entry is a status byte followed by the encoded message, and readBody reads them
			// in the same order.
			out.writeByte(getStatus(i));
			MessageCodec.getInstance().write(getMessage(i), out);
		}
	}
	
	/**
	 * Deserialize from stream.
	 * @param in input stream
	 * @throws IOException if an I/O error occurred
	 */
	public final void readBody(DataInputStream in) throws IOException {
		// A count of zero or less reads no entries; entries are appended to any already present,
		// not replacing them.
		int len = in.readInt();
		for (int i = 0; i < len; i++) {
			addEntry(in.readByte(), (MmsMessage) MessageCodec.getInstance().read(in));
		}
	}

	// API
	
	/**
	 *  Add entry.
	 * @param status message status
	 * @param msg message
	 */
	private void addEntry(byte status, MmsMessage msg) {
		// Always appends to both vectors together, keeping them the same length.
		statuses.addElement(new Byte(status));
		messages.addElement(msg);
	}

	/**
	 * Get entry status.
	 * @param i entry index
	 * @return entry status
	 */
	public final byte getStatus(int i) {
		return ((Byte) statuses.elementAt(i)).byteValue();
	}
	
	/**
	 * Get entry message.
	 * @param i entry index
	 * @return entry message
	 */
	public final MmsMessage getMessage(int i) {
		return (MmsMessage) messages.elementAt(i);
	}

	/**
	 * List length.
	 * @return number of entries in the list
	 */
	public final int size() {
		return messages.size();
	}
}
