package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Field order must be the same in readBody and writeTo; changing one without the other breaks
 * every stored or sent record.
 */
public final class CallRecord2 extends Message2 implements Writable {
	public byte type3;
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
	public final void readBody(DataInputStream in) throws IOException {
		type3 = in.readByte();
		address = ByteSerializable.readString(in);
        name = ByteSerializable.readString(in);
        text = ByteSerializable.readString(in);
		detail = ByteSerializable.readString(in);
		flagged = in.readBoolean();
	}
	
	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeByte(type3);
		ByteSerializable.writeString(out, address);
        ByteSerializable.writeString(out, name);
		ByteSerializable.writeString(out, text);
		ByteSerializable.writeString(out, detail);
		out.writeBoolean(flagged);
	}        
}
