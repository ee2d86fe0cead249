package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Binary file proxy for RMS persistence.
 */
public final class RecordData extends StorableRecord
{

	/**
	 * Data block or null.
	 */
	public byte[] data = null;

	/**
	 * Record ID.
	 */
	private long id = 0;

	/**
	 * Default CTor.
	 */
	public RecordData()
	{
	}

	/**
	 * CTor.
	 * @param id persistence tracker
	 * @param data buffer
	 */
	public RecordData(final long id, final byte[] data)
	{
		this.id = id;
		this.data = data;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getRecordId()
	{
		// The record id is the decimal form of the numeric id.
		return String.valueOf(this.id);
	}

	/**
	 * {@inheritDoc}
	 */
	public void readFrom(final DataInputStream in) throws IOException
	{
		this.id = in.readLong();
		this.data = new byte[in.readInt()];
		in.readFully(this.data);
	}

	/**
	 * {@inheritDoc}
	 */
	public void writeTo(final DataOutputStream out) throws IOException
	{
		// The layout is the long id, an int length, then the bytes. writeTo requires data to be
		// set; a null data array throws.
		out.writeLong(this.id);
		out.writeInt(this.data.length);
		out.write(this.data);
	}
}
