package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Application resource loading routines.
 */
public final class ResourceReader {

	/**
	 * Read resource.
	 * @param name
	 * @return byte array
	 */
	public static byte[] readResource(String name) {
		byte[] data = readResourceFile(name);
		if (data == null) {
			// Falls back to the "/res/" prefix when the plain name is not found.
			data = readResourceFile("/res/" + name);
		}
		if (data == null) {
			AppLog.warn("Unknown resource " + name);
		}
		return data;
	}

	/**
	 * Read resource.
	 * @param name resource name
	 * @return byte array
	 */
	private static byte[] readResourceFile(String name) {
		try {
			// Lookup uses the lower-cased name, so resource files must be stored with lower-case
			// names. The application's own class finds the application's resources.
			InputStream in = ResourceReader.class.getResourceAsStream(name.toLowerCase());
			if (in == null) {
				return null;
			}
			DataInputStream din = new DataInputStream(in);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] b = new byte[512];
			// A read returning 0 also ends the loop, along with the end of the stream.
			for (int nread = 0; (nread = din.read(b)) > 0;) {
				bout.write(b, 0, nread);
			}
			din.close();
			AppLog.debug("Loading resource: " + name + " ok");
			return bout.toByteArray();
		} catch (Exception e) {
			AppLog.logException("Loading resource: " + name + " failed", e);
		}

		return null;
	}
}
