package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public final class Attachment {
	
	public byte type;
	public String name;
	public boolean remote;
	public int size;
	public byte[] data;

	public Attachment() {
		this.type = 0;
		this.name = "";
		this.remote = false;
		this.data = new byte[0];
	}

	public final void read(DataInputStream in) throws IOException {
		this.type = in.readByte();
		this.name = in.readUTF();
		this.size = in.readInt();
		int dataLen = in.readInt();
		this.data = Attachment.readBytes(in, dataLen);
		this.remote = in.readBoolean();
	}

	/**
	 * Reads in blocks of at most 4096 bytes, so a bad length fails at end of stream instead of
	 * being allocated up front. A length of 0 returns an empty array.
	 */
	private static byte[] readBytes(DataInputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid data length: " + length);
		}
		int chunkSize = Math.min(length, 4096);
		ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException();
			}
			buf.write(chunk, 0, n);
			remaining -= n;
		}
		return buf.toByteArray();
	}

	/**
	 * Same field order as read: type, name, size, data length, data, remote.
	 */
	public final void write(DataOutputStream out) throws IOException {
		out.writeByte(this.type);
		out.writeUTF(this.name);
		out.writeInt(this.size);
		out.writeInt(this.data.length);
		out.write(this.data);
		out.writeBoolean(this.remote);
	}
	
}
