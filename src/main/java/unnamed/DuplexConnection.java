package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Virtual connection class used for streaming.
 * Inbound data is read from a long-lived GET request,
 * outbound data is buffered and sent with a POST request.
 */

public final class DuplexConnection implements StreamConnection {

    // ---- Fields ----

	/** URI of the server to connect to */
	private String uri;
	
	/** Session obtained from server  */
	private String sessionId;	
    
    /** Active input connection */
    private HttpConnection inboundConnection;
    
    /** Active output connection */
    private HttpConnection outboundConnection;

    /** Active InputStream */
    private InputStream inputStream;

    /** Active OutputStream */
    private OutputStream outputStream;
    
    /** Wrapping OutputStream */
    private OutputStream wrappedOutputStream;
    
    /** Send buffer array */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();	
	
	/**
	 * Construct instance.
	 */	
	public DuplexConnection(String uri) throws IOException {
		// On failure, close() releases any partly opened inbound connection before the exception
		// reaches the caller.
		this.uri = Bootstrap.buildHttpUrl(uri, ConfigManager.getString("Comm.duplex.uri"));
		
	    // try to connect
	    try {
	    	// connect to duplex channel gateway
	    	openInbound();
	    
	    } catch (IOException e) {
	    	close();
	    	throw e;
	    }
	}

	// -- Session & Inbound connection --
	
	private void openInbound() throws IOException {
		
		Log.debug("Connect inbound " + uri);
		
		// connect to server
		inboundConnection = (HttpConnection)Connector.open(uri, Connector.READ_WRITE);
		inboundConnection.setRequestMethod(HttpConnection.GET);
        inboundConnection.setRequestProperty("Connection", "keep-alive");
        
        // The response code is checked before any headers are read, so a non-200 reply never
        // yields a session.
        int respCode = inboundConnection.getResponseCode();
		Log.debug("Inbound response code " + respCode);
        if (respCode != HttpConnection.HTTP_OK) {
        	throw new IOException("Invalid Inbound response code: " + respCode);
        }

		// get a session ID from the Server response headers
		sessionId = getSessionCookie(inboundConnection);
		
		Log.debug("Inbound session ID " + (sessionId != null ? "received" : "missing"));
		
		// Without a session cookie the outbound POST cannot be tied to this GET, so the connection
		// is refused.
		if (sessionId == null) {
			Log.error("Has not received session ID from " + uri);
			throw new IOException("Cannot connect using HTTP double connection");
		}
        
        // open stream to read session availability
        inputStream = inboundConnection.openInputStream();
        
        // expected magic byte is 0x50 (letter 'P')
        int b = inputStream.read();
        // The first inbound byte is consumed here, so callers of openInputStream start right after
        // it.
        if (b != 0x50) {
        	throw new IOException("Invalid magic byte in Inbound: " + b);
        }	
        
        Log.debug("Connect inbound SUCCESS!");
	}
	
	private void closeInbound() {
        // silently close the stream & connection
        try {
        	if (inputStream != null) inputStream.close();
        } catch (Throwable e) {
        	// ignored
        } finally {
        	inputStream = null;
        }
        
        try {
        	if (inboundConnection != null) inboundConnection.close();
        } catch (Throwable e) {
        	// ignored
        } finally {
            inboundConnection = null;
        }		
	}
	
	// -- Outbound connection --	

	private void openOutbound() throws IOException {
		
		Log.debug("Connect outbound " + uri + " with session cookie");

		// connect to server
		outboundConnection = (HttpConnection)Connector.open(uri, Connector.READ_WRITE);
		outboundConnection.setRequestMethod(HttpConnection.POST);
		outboundConnection.setRequestProperty("Content-Type", "octet/binary");
		outboundConnection.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);

        // prepare output stream
        outputStream = outboundConnection.openOutputStream();
        
        Log.debug("Connect outbound SUCCESS!");
	}
	
	private void closeOutbound() {
		// cleanup
		buffer = new ByteArrayOutputStream();
		// silently close the connection
        try {
        	if (outputStream != null) {
        		outputStream.close();
        	}
        } catch (Throwable e) {
    		// ignored
        } finally {
        	outputStream = null;
        }
        try {
        	if (outboundConnection != null) outboundConnection.close();
        } catch (Throwable e) {
    		// ignored
        } finally {
        	outboundConnection = null;
        }		
	}
	
	// -- static --
	
	/**
	 * Convenience method to get the Session ID
	 */
	private static String getSessionCookie(HttpConnection connection) throws IOException {
		String name = "JSESSIONID=";
		String result = null;
		int i = 0;
		while (true) {
			// iterate over the response headers until there are no more
			String key = connection.getHeaderFieldKey(i++);
				// A null key marks the end of the headers.
				if (key == null) break;
				if ("set-cookie".equals(key.toLowerCase())) {
					// i was already incremented, so i-1 is the index of the matching key.
					String val = connection.getHeaderField(i-1);
				if (val.startsWith(name)) {
				int end = val.indexOf(';');
				// The ID ends at ';' or at the end of the value. For example, "JSESSIONID=ab12; Path=/"
				// and a bare "JSESSIONID=ab12" both yield "ab12".
				if (end == -1) end = val.length();
				if (end != -1) {
						result = val.substring(name.length(), end);
					break;
				}
			}
		}
	}
	
	return result;
}	

    // -- Public API --
	
    /**
     * Send the buffered content in one outbound request.
     */
	public final void flush() throws IOException {
		// prepare data
		byte[] data = buffer.toByteArray();
		
		// The buffer is captured first; closeOutbound in finally replaces it, so buffered data is
		// dropped whether the send succeeds or fails.
		try {
			// open message post
			openOutbound();

			// write magic byte (0x50 = 'P')
			outputStream.write(0x50);

			// write content
			outputStream.write(data);
			outputStream.flush();
			// The request body has to be complete before the response code is read.
			outputStream.close();

			// we expect HTTP 200
	        int respCode = outboundConnection.getResponseCode();
	        if (respCode != HttpConnection.HTTP_OK) {
	        	throw new IOException("Invalid response code: " + respCode);
	        }

	        // we expect magic byte from server as well 0x50
	        InputStream dis = outboundConnection.openInputStream();
			// One confirmation byte is read per POST; the rest of the reply is not read.
			int b = dis.read();
			dis.close();
			if (b != 0x50) {
				throw new IOException("Invalid magic byte in Outbound: " + b);
			}				

		} catch (IOException e) {
			// re-throw
			throw e;

		} finally {
			// Every flush opens and closes its own POST connection.
			closeOutbound();
		}
	}

	/**
	 * Get inbound stream.
	 */
	public final InputStream openInputStream() throws IOException {
		// Null after close() or a failed connect.
		if (inputStream == null) {
			throw new IOException("Inbound connection is closed");
		}
		return inputStream;
	}

	/**
	 * Return a stream that writes into the send buffer
	 */
	public final OutputStream openOutputStream() throws IOException {
		// The wrapper is created once and refers to the buffer field, so it keeps writing into the
		// new buffer after each flush resets it.
		if (wrappedOutputStream == null) {
			wrappedOutputStream = new OutputStream() {
				public final void write(byte b[], int off, int len) throws IOException {
					buffer.write(b, off, len);
				}
				public final void write(byte b[]) throws IOException {
					buffer.write(b);
				}
				public final void write(int b) throws IOException {
					buffer.write(b);
				}
			};
		}
		return wrappedOutputStream;
	}

	/**
	 * Close connection
	 */
	public final void close() {
		// Each close step skips null fields and nulls them afterwards, so close() can run more
		// than once.
		closeInbound();
		closeOutbound();
		sessionId = null;
	}
}
