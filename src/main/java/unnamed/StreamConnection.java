package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection used to read or write bytes from a data stream.
 */
public interface StreamConnection {

	/**
	 * Returns an input stream to read data from.
	 * @return an input stream to read data from
	 * @throws IOException if an I/O error occurs
	 */
	InputStream openInputStream() throws IOException;

	/**
	 * Returns an output stream to write data to.
	 * @return an output stream to write data to
	 * @throws IOException if an I/O error occurs
	 */
	OutputStream openOutputStream() throws IOException;

	/**
	 * Flush the data written so far to the other side.
	 * @throws IOException if an I/O error occurs
	 */
	void flush() throws IOException;

	/**
	 * Close connection.
	 * @throws IOException if an I/O error occurs
	 */
	void close() throws IOException;
}
