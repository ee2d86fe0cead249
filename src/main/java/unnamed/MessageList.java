package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * List of text messages with their statuses.
 */
public final class MessageList extends ProtocolMessage implements Persistable {

	/** Message statuses. */
	private Vector statuses = new Vector();
	
	/** Text messages. */
	private Vector messages = new Vector();

	/**
	 * Constructor.
	 */
	public MessageList() {
	}
	
	// ProtocolMessage
	
	/**
	 * Get message type.
	 */
	public final byte getType() {
		// Message type identifier; it must differ from the other message types, such as the 16 used
		// by MessageFragment.
		return 20;
	}
	
	/**
	 * Serialize to stream.
	 * @param out output stream
	 * @throws IOException if an I/O error occurred
	 */
	public final void write(DataOutputStream out) throws IOException {
		int len = messages.size();
		// The two vectors are parallel; index i in statuses belongs to index i in messages.
		if (statuses.size() != len) {
			throw new IOException("Statuses length does not match messages length");
		}
		out.writeInt(messages.size());
		for (int i = 0; i < len; i++) {
			// Each entry is a status byte followed by the encoded message, and readFrom reads them
			// in the same order.
			out.writeByte(getStatus(i));
			MessageCodec.getDefault().writeMessage(getMessage(i), out);
		}
	}
	
	/**
	 * Deserialize from stream.
	 * @param in input stream
	 * @throws IOException if an I/O error occurred
	 */
	public final void readFrom(DataInputStream in) throws IOException {
		// A count of zero or less reads no entries; entries are appended to any already present,
		// not replacing them.
		int len = in.readInt();
		for (int i = 0; i < len; i++) {
			addEntry(in.readByte(), (TextMessage) MessageCodec.getDefault().readMessage(in));
		}
	}

	// API
	
	/**
	 *  Add entry.
	 * @param status message status
	 * @param msg message
	 */
	private void addEntry(byte status, TextMessage msg) {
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
	public final TextMessage getMessage(int i) {
		return (TextMessage) messages.elementAt(i);
	}

	/**
	 * List length.
	 * @return number of entries in the list
	 */
	public final int size() {
		return messages.size();
	}
}
