/*
 * Protocol message of type 15 that holds a kind byte followed by a name string, using the base
 * class's string helpers. readFrom reads the fields in the same order write writes them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NamedValueRecord extends ProtocolMessage implements Persistable {

	public byte kind;
	public String name;

	public final byte getType() {
		return 15;
	}

	public final void readFrom(DataInputStream in) throws IOException {
		this.kind = in.readByte();
		this.name = readString(in);
	}

	public final void write(DataOutputStream out) throws IOException {
		out.writeByte(this.kind);
		writeString(out, this.name);
	}

}
