package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ModeRecord extends Message 
{

	/** Mode value */
	public byte value = 0;


	// ---- Serialization ----

	/**
	 * Return binary type of this object
	 */
	public final byte getType() { 
		return 22;
	} 


	/**
	 * Read mode record
	 */
	public final void read(DataInputStream in) throws IOException {
		// One signed byte, so values range from -128 to 127.
		value = in.readByte();
	}


	/**
	 * Write mode record
	 */
	public final void write(DataOutputStream out) throws IOException {
		out.writeByte(value);
	}	

}
