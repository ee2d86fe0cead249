/*
 * Protocol message of type 19 holding a byte value and an inbound flag. Both are read and written
 * in the same order: the byte, then the boolean.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MessageStatusRecord extends ProtocolMessage implements Persistable {

	public byte value;

	public boolean inbound;

	public final byte getType() {
		return 19;
	}

	public final void readFrom(DataInputStream source) throws IOException {
		this.value = source.readByte();
		this.inbound = source.readBoolean();
	}

	public final void write(DataOutputStream target)
			throws IOException {
		target.writeByte(this.value);
		target.writeBoolean(this.inbound);
	}

}
