package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public final class MessageSender {

  /**
   * Protocol names match exactly and case-sensitively. Anything else fails with IOException.
   */
  public static StreamConnection createConnection( String protocol, String address ) throws IOException {
    if( "socket".equals( protocol ) ) {
      return new SocketLink( address );
    }
    if( "http".equals( protocol ) ) {
      return new DuplexConnection( address );
    }
    throw new IOException( "Unknown protocol " + protocol );
  }

  public static ProtocolMessage sendMessage( ProtocolMessage message,
                                     String protocol,
                                     String address,
                                     MessageCodec codec )
    throws IOException
  {
    // Only OneShotRequest messages can be sent.
    if( !( message instanceof OneShotRequest ) ) {
      throw new IOException( "Can't request persistent message" );
    }

    // One-element array, so the timer task can clear the connection. It is also the lock shared
    // with that task.
    final StreamConnection[] connections = new StreamConnection[ 1 ];
    Timer timer = new Timer();
    // closes the connection if the exchange takes too long
    TimerTask closer = new TimerTask() {
      public void run() {
        try {
          synchronized( connections ) {
            if( connections[ 0 ] != null ) {
              connections[ 0 ].close();
              connections[ 0 ] = null;
            }
          }
        } catch( Throwable t ) {
        }
      }
    };
    try {
      // Falls back to 120000 ms, which is 120 s.
      int delay = ConfigManager.getInt( "Comm.registerTimeout", 120000 );
      // Scheduled before connecting, so connection setup counts toward the timeout.
      timer.schedule( closer, delay );
      connections[ 0 ] = createConnection( protocol, address );
      StreamConnection connection;
      synchronized( connections ) {
        // Null here means the timer has already closed and cleared the connection.
        if( connections[ 0 ] == null ) {
          throw new IOException( "Connection timeout" );
        }
        connection = connections[ 0 ];
      }
      // The exchange runs outside the lock, so the timer can close the connection under it; the
      // blocked read or write then fails.
      DataInputStream in = new DataInputStream( connection.openInputStream() );
      DataOutputStream out = new DataOutputStream( connection.openOutputStream() );
      Log.debug( "Write out message: " + message );
      codec.writeMessage( message, out );
      // This order is kept: the payload is written, then flush() is called, then the response is
      // read.
      connection.flush();
      Log.debug( "Reading in message..." );
      ProtocolMessage response = codec.readMessage( in );
      Log.debug( "Read in message: " + response );
      return response;
    } finally {
      // The timer is cancelled first, so the task cannot fire after return. Close errors are
      // swallowed so they don't replace the result or the original exception.
      timer.cancel();
      synchronized( connections ) {
        if( connections[ 0 ] != null ) {
          try {
            connections[ 0 ].close();
            connections[ 0 ] = null;
          } catch( IOException e ) {
            // ignore
          }
        }
      }
    }
  }

}
