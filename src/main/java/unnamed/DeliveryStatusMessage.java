/*
 * Carries one byte, value, which the message box applies as a status update; readFrom and write
 * each move exactly that single byte, so the serialized body is one byte long.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message carrying a single byte value.
 */
public final class DeliveryStatusMessage extends ProtocolMessage implements Persistable
{
	public byte value;

    /**
     * {@inheritDoc}
     */
    public byte getType()
    {
        return 6;
    }

    /**
     * {@inheritDoc}
     */
    public void readFrom(final DataInputStream in) throws IOException
    {
        this.value = in.readByte();
    }

    /**
     * {@inheritDoc}
     */
    public void write(final DataOutputStream out) throws IOException
    {
        out.writeByte(value);
    }
}
