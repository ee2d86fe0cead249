/*
 * Protocol message of type 22 that holds one byte, read and written unchanged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ByteRecord extends ProtocolMessage {

	public byte value = 0;

	public final byte getType() {
		return 22;
	}

	public final void readFrom(DataInputStream in) throws IOException {
		this.value = in.readByte();
	}

	public final void write(DataOutputStream out) throws IOException {
		out.writeByte(this.value);
	}
	
}
