package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * One fragment of an encoded message too big to go in one frame; corrId holds the message's id.
 */
public final class MessageFragment extends ProtocolMessage {

	/** Number of fragments. */
	public int count;
	
	/** Fragment index, from 0. */
	public int index;

	/** Fragment bytes. */
	public byte[] data = new byte[0];

	/**
	 * Constructor.
	 */
	public MessageFragment() {
	}
	
	// ProtocolMessage
	
	/**
	 * Get message type.
	 * @return message type
	 */
	public final byte getType() {
		return 16;
	}

	public final void readFrom(DataInputStream in) throws IOException {
		count = in.readInt();
		index = in.readInt();
		data = readBytes(in, in.readInt());
	}

	/**
	 * Read the given number of bytes, growing the buffer as data arrives.
	 * @param in input stream
	 * @param count number of bytes to read
	 * @return bytes read
	 * @throws IOException if the count is negative or the stream ends early
	 */
	private static byte[] readBytes(DataInputStream in, int count) throws IOException {
		if (count < 0) {
			throw new IOException("Invalid chunk size: " + count);
		}
		// Reads in steps of at most 8 KB, so a huge declared count does not allocate a huge buffer
		// up front.
		byte[] buf = new byte[Math.min(count, 8192)];
		ByteArrayOutputStream bout = new ByteArrayOutputStream(buf.length);
		int remaining = count;
		while (remaining > 0) {
			int nread = in.read(buf, 0, Math.min(buf.length, remaining));
			// A stream ending before count bytes fails here instead of returning a short array.
			if (nread < 0) {
				throw new EOFException();
			}
			bout.write(buf, 0, nread);
			remaining -= nread;
		}
		return bout.toByteArray();
	}
	
	public final void write(DataOutputStream out) throws IOException {
		out.writeInt(count);
		out.writeInt(index);
		out.writeInt(data.length);
		// Written with its own byte count before the bytes, matching readFrom.
		out.write(data);
	}
}
