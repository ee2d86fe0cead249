/*
 * Reads and writes a fixed-layout binary frame header through DataInputStream and
 * DataOutputStream, so multi-byte fields are big-endian. The layout is a start marker byte,
 * version, flags, the longs id, corrId and timestamp, type, an int length and an end marker byte,
 * 33 bytes in all. read and write must keep the same field order, and read rejects mismatched
 * markers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Binary header framed by start and end magic bytes.
 */
public final class FrameHeader {

	/** Magic ident. */
	private static byte startMagic =  (byte) 0x6f;

	private static byte endMagic =  (byte) 0x91;

	public byte version;

	public byte flags;

	public long id;

	public long corrId;

	public long timestamp;
	
	public byte type;
	
	public int length;

	/**
	 * Constructor.
	 */
	public FrameHeader() {
	}
	
	public final void read(DataInputStream in) throws IOException {
		byte start = in.readByte();

		if (start != startMagic) {
			throw new IOException("Invalid magic start: " + start);
		}
		
		version = in.readByte();
		flags = in.readByte();
		id = in.readLong();
		corrId = in.readLong();
		timestamp = in.readLong();
		type = in.readByte();
		length = in.readInt();
		byte end = in.readByte();

		// The end marker is checked only after all 33 bytes are read, so a corrupted frame may
		// already have set some fields.
		if (end != endMagic) {
			throw new IOException("Invalid magic end: " + end);
		}
	}
	
	public final void write(DataOutputStream out) throws IOException {
		out.writeByte(startMagic);
		out.writeByte(version);
		out.writeByte(flags);
		out.writeLong(id);
		out.writeLong(corrId);
		out.writeLong(timestamp);
		out.writeByte(type);
		out.writeInt(length);
		out.writeByte(endMagic);
		out.flush();
	}

}
