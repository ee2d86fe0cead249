/*
 * Opens an outgoing MIDP socket to the URL that Bootstrap builds from the address. It opens both
 * streams once in the constructor, and the accessors return those same streams each time. close
 * shuts output, input and then the connection, each in its own try block so that a failure in one
 * does not stop the rest, and sets each field to null.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Outgoing socket connection
 */
public final class SocketLink implements StreamConnection {
  private SocketConnection connection = null;
  private OutputStream output = null;
  private InputStream input = null;

  /**
   * Initialize a socket connection
   *
   * @param address the server address
   */
  public SocketLink( final String address ) throws IOException {
    String url = Bootstrap.buildSocketUrl( address );
    Log.debug( "Connecting to: " + url );
    // If the open or either stream open throws, the IOException leaves the constructor and no link
    // is built.
    connection = ( SocketConnection )Connector.open( url );
    output = connection.openOutputStream();
    input = connection.openInputStream();
  }

  public final void close() throws IOException {
    try {
      if( output != null ) {
        output.close();
      }
    } catch( Throwable ignored ) {
    } finally {
      output = null;
    }
    try {
      if( input != null ) {
        input.close();
      }
    } catch( Throwable ignored ) {
    } finally {
      input = null;
    }
    try {
      if( connection != null ) {
        connection.close();
      }
    } catch( Throwable ignored ) {
    } finally {
      connection = null;
    }
  }

  /**
   * Null after close.
   */
  public final InputStream openInputStream() throws IOException {
    return input;
  }

  public final OutputStream openOutputStream() throws IOException {
    return output;
  }

  public final void flush() throws IOException {
    // Only valid before close, because close sets output to null.
    output.flush();
  }
}
