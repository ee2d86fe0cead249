/*
 * A protocol message of type 18 that carries a byte array with a length prefix. write emits the
 * int length and then the bytes, and readFrom reads the same layout back.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public final class LoopbackMessage extends ProtocolMessage implements OneShotRequest {

  public byte[] data = new byte[ 0 ];

  public final byte getType() {
    return 18;
  }

  public final void readFrom( final DataInputStream in ) throws IOException {
    final int length = in.readInt();
    if( length < 0 ) {
      throw new IOException( "Invalid data length " + length );
    }
    data = readBytes( in, length );
  }

  private static byte[] readBytes( final DataInputStream in, final int length ) throws IOException {
    // Reads in chunks of at most 4096 bytes, so a large declared length does not allocate the
    // whole array before data arrives; a stream that ends early throws EOFException.
    final byte[] chunk = new byte[ Math.min( length, 4096 ) ];
    final ByteArrayOutputStream buf = new ByteArrayOutputStream( chunk.length );
    int remaining = length;
    while( remaining > 0 ) {
      final int n = in.read( chunk, 0, Math.min( remaining, chunk.length ) );
      if( n < 0 ) {
        throw new EOFException();
      }
      buf.write( chunk, 0, n );
      remaining -= n;
    }
    return buf.toByteArray();
  }

  public final void write( final DataOutputStream out ) throws IOException {
    out.writeInt( data.length );
    out.write( data );
  }
}
