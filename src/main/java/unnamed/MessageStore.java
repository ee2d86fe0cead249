package unnamed;

import java.io.IOException;

/**
 * Stores each ProtocolMessage as a BinaryRecord keyed by message.id. IOExceptions are rethrown as
 * WrappedException.
 */
public final class MessageStore {

  private RecordStoreManager storage;
  private MessageCodec serializer;

  public MessageStore( final RecordStoreManager recordStore,
                       final MessageCodec messageSerializer )
  {
    storage = recordStore;
    serializer = messageSerializer;
  }

  public final void store( final ProtocolMessage message ) throws WrappedException {
    try {
      this.storage.addRecord( new BinaryRecord( message.id, serializer.encode( message ) ) );
    } catch( final IOException iox ) {
      throw new WrappedException( "Error serializing msg", iox );
    }
  }

  public final ProtocolMessage remove( final long id ) throws WrappedException {
    try {
      // Takes the record out with a key-only record whose data is null. A null result means no
      // record has that id, and remove returns null.
      final BinaryRecord record = ( BinaryRecord )storage.removeRecord( new BinaryRecord( id, null ) );
      // decodeAny is static, so decoding does not use the serializer passed in.
      return record == null ? null : MessageCodec.decodeAny( record.data );
    } catch( final IOException iox ) {
      throw new WrappedException( "Error serializing msg", iox );
    }
  }

  public final ProtocolMessage[] loadAll() throws WrappedException {
    // The blank record tells the store which record type to return.
    final StorableRecord[] records = storage.getAllRecords( new BinaryRecord() );
    final ProtocolMessage[] messages = new ProtocolMessage[ records.length ];
    try {
      for( int i = 0; i < records.length; i++ ) {
        // One undecodable record aborts the whole load, and no partial array is returned.
        messages[ i ] = MessageCodec.decodeAny( ( ( BinaryRecord )records[ i ] ).data );
      }
    } catch( final IOException iox ) {
      throw new WrappedException( "Error serializing msg", iox );
    }
    return messages;
  }
}
