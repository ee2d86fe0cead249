package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class EmptyRecord extends Message 
{

	/**
	 * Return binary type of this object
	 */
	public final byte getType() { 
		// Only the type byte identifies this record; its body is zero bytes.
		return 4;
	} 


	/**
	 * Nothing to read
	 */
	public final void read(DataInputStream in) throws IOException {
	}


	/**
	 * Nothing to write
	 */
	public final void write(DataOutputStream out) throws IOException {
	}	

}
