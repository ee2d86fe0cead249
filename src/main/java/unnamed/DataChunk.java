package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Chunk of file data.
 */
public final class DataChunk extends Packet implements Writable {

	/** Chunk offset. */
	public int offset;
	
	/** Chunk length. */
	public int length;

	/** Chunk bytes. */
	public byte[] data = new byte[0];

	/**
	 * Constructor.
	 */
	public DataChunk() {
	}
	
	// Packet
	
	/**
	 * Get packet type.
	 * @return packet type
	 */
	public final byte getType() {
		return 16;
	}

	public final void readBody(DataInputStream in) throws IOException {
		offset = in.readInt();
		length = in.readInt();
		// The stored byte count is read independently of the length field; the two are never
		// checked against each other.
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
	
	// Writable

	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(offset);
		out.writeInt(length);
		out.writeInt(data.length);
		// Written with its own byte count before the bytes, matching readBody.
		out.write(data);
	}
}
