package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AdEntry {

	/**
	 * Entry type, represents the action type of the ad
	 */	
	public byte type = 0;	

	/** Label */
	public String title = "";

	/** Url or phone number */
	public String url = "";

	/** Optional binary data, used to carry image */
	public Attachment payload = new Attachment();

	// -- Serialization --

	public final void read(DataInputStream in) throws IOException {
		// Field order must match write(): type, title, url, payload.
		type = in.readByte();
		title = in.readUTF();
		url = in.readUTF();
		payload.read(in);
	}	

	public final void write(DataOutputStream out) throws IOException {
		out.writeByte(type);
		// writeUTF throws on null, so title and url start as "" rather than null; unlike
		// writeString, an empty value stays empty.
		out.writeUTF(title);
		out.writeUTF(url);
		payload.write(out);
	}


}
