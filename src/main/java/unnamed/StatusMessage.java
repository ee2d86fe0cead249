package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StatusMessage extends Message implements Persistable
{

    /** Status message name */
    public String name;
    
    /** Message label */
    public String label;
    
    /** Message detail */
    public String detail;
    
    /** Flags */
	private byte flags;
	
	/** Level */
	public byte level = 0;
	

	// ---- Serialization ----

	/**
	 * Return binary type of this object
	 */
	public final byte getType() { 
		// The type byte identifies this message kind in the binary encoding.
		return 12;
	} 


	/**
	 * Read status message
	 */
	public final void read(DataInputStream in) throws IOException {
		// Read order must mirror write(): three strings, then flags, then level.
		this.name = readString(in);
		this.label = readString(in);
		this.detail = readString(in);
		this.flags = in.readByte();
		this.level = in.readByte();
	}


	/**
	 * Write status message
	 */
	public final void write(DataOutputStream out) throws IOException {
		writeString(out, name);
		writeString(out, label);
		writeString(out, detail);
		out.writeByte(flags);
		out.writeByte(level);
	}	


	/**
	 * Return direct copy 
	 */
	public final StatusMessage copy() {
		StatusMessage m = new StatusMessage();
		m.name = this.name;
		m.label = this.label;
		m.detail = this.detail;
		m.flags = this.flags;
		m.level = this.level;
		return m;
	}


	/**
	 * Test if flag present
	 */
	public final boolean hasFlag(byte f) {
		// With several bits in f, this is true only when all of them are set; f of 0 is always
		// true.
		if ((flags & f) == f) return true;
		return false;
	}


	/**
	 * Set or reset flag
	 */
	public final void setFlag(byte f, boolean v) {	    

		if (v) {
		    // The OR promotes to int, so the result is cast back to byte.
		    flags = (byte)(flags | f);
		}
		else {
			flags = (byte)(flags & ~f);
		}
	}

}
