/*
 * Base for wire messages, holding an id, a correlation id, flags and a timestamp taken at
 * construction. Subclasses supply the type code and the read and write of their own fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ProtocolMessage extends SerializableRecord {

	public long id = 0L;

	public long corrId = 0L;

	public long timestamp = System.currentTimeMillis();

	public byte flags = 0;

	public abstract byte getType();

	public abstract void readFrom(DataInputStream in) throws IOException;

	public abstract void write(DataOutputStream out) throws IOException;

	public String toString() {
		// The type code indexes typeNames, so it must lie within that array.
		return new StringBuffer().append("MSG: type=")
			.append(MessageType.typeNames[getType()]).append(", id=").append(id).append(", corrId=").append(corrId)
			.toString();
	}
}
