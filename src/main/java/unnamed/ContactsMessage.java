/*
 * Carries a batch of contact messages as a count-prefixed list: readFrom reads a four-byte count
 * and then that many ContactMessage bodies, and write emits the same layout from items.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Bulk contacts import.
 */
public final class ContactsMessage extends ProtocolMessage implements Persistable
{
	public ContactMessage[] items = new ContactMessage[0];

	/**
	 * {@inheritDoc}
	 */
	public byte getType()
	{
		return 0x0e;
	}

	/**
	 * {@inheritDoc}
	 */
	public void readFrom(final DataInputStream in) throws IOException
	{
		final int count = in.readInt();
		// A negative count is rejected and zero gives an empty array; items is assigned only after
		// every body has been read, so a failed read leaves it unchanged.
		if (count < 0)
		{
			throw new IOException("Invalid item count: " + count);
		}
		final Vector list = new Vector();
		for (int i = 0; i < count; ++i)
		{
			final ContactMessage item = new ContactMessage();
			item.readFrom(in);
			list.addElement(item);
		}
		final ContactMessage[] read = new ContactMessage[list.size()];
		list.copyInto(read);
		items = read;
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(final DataOutputStream out) throws IOException
	{
		out.writeInt(items.length);
		for (int i = 0, l = items.length; i < l; ++i)
		{
			items[i].write(out);
		}
	}
}
