/*
 * Wraps a Java ME SocketConnection as a StreamConnection for the host that Bootstrap turns into a
 * socket URL. close releases the output stream, input stream and connection in that order.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Opens both streams at connect time; openInputStream and openOutputStream only hand them back.
 */
public final class StreamSocket implements StreamConnection {
	private SocketConnection connection;
	private OutputStream outputStream;
	private InputStream inputStream;
	
	public StreamSocket(String host) throws IOException {
        String url = Bootstrap.buildSocketUrl(host);
		AppLog.debug("Connecting to: " + url);
		connection = (SocketConnection)Connector.open(url);
        
		// The output stream is opened before the input stream.
		outputStream = connection.openOutputStream();                                                                                                            		
		inputStream = connection.openInputStream();                                                                                                            					
	}

	/**
	 * Each of the three closes is tried on its own, any Throwable is ignored, and every field is
	 * set to null, so a second close does nothing. After close neither stream nor flush may be
	 * used, as the fields are then null.
	 */
	public final void close() throws IOException {
		try {
			if (outputStream != null) {
				outputStream.close();								
			}			
		}
		catch (Throwable t) {}
		finally {
			outputStream = null;				
		}			
		
		try {
			if (inputStream != null) {
				inputStream.close();				
			}			
		}
		catch (Throwable t) {}		
		finally {
			inputStream = null;				
		}						
		
		try {
			if (connection != null) {
				connection.close();
			}
		}
		catch (Throwable t) {}		
		finally {
			connection = null;				
		}		
	}

	public final InputStream openInputStream() throws IOException {
		return inputStream;
	}

	public final OutputStream openOutputStream() throws IOException {
		return outputStream;
	}

	public final void flush() throws IOException {
		outputStream.flush();
	}
}
