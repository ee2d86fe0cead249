package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Field order must be the same in readFrom and write; changing one without the other breaks
 * every stored or sent record.
 */
public final class ForwardCallRecord extends ProtocolMessage implements Persistable {
	public byte type;
	public String address;
    public String name;
	public String text;
    private String detail;
	public boolean flagged;

    public final byte getType() {
        return 7;
    }
	
	/**
	 * Reads one type byte, four strings and one boolean, in that order.
	 */
	public final void readFrom(DataInputStream in) throws IOException {
		type = in.readByte();
		address = readString(in);
        name = readString(in);
        text = readString(in);
		detail = readString(in);
		flagged = in.readBoolean();
	}
	
	public final void write(DataOutputStream out) throws IOException {
		out.writeByte(type);
		writeString(out, address);
        writeString(out, name);
		writeString(out, text);
		writeString(out, detail);
		out.writeBoolean(flagged);
	}        
}
