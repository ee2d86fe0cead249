/*
 * Stores protocol messages as RecordData entries in a RecordStoreManager, each keyed by message id
 * and encoded by the MessageCodec. remove and loadAll turn stored bytes back into messages with
 * the static MessageCodec.decodeAny. Each IOException caught in these methods is rethrown as a
 * WrappedException.
 */
package unnamed;

import java.io.IOException;

public final class ChatMessageStore {

  private RecordStoreManager storage;
  private MessageCodec serializer;

  public ChatMessageStore( final RecordStoreManager storage,
                       final MessageCodec serializer )
  {
    this.storage = storage;
    this.serializer = serializer;
  }

  public final void store( final ProtocolMessage message ) throws WrappedException {
    try {
      // The message id becomes the record key, so remove can later find the entry with a
      // RecordData that carries only the id.
      storage.addRecord( new RecordData( message.id, serializer.encode( message ) ) );
    } catch( final IOException iox ) {
      throw new WrappedException( "Error serializing msg", iox );
    }
  }

  public final ProtocolMessage remove( final long id ) throws WrappedException {
    try {
      // Key-only removal; a null result means the id is not stored, and remove returns null.
      final RecordData record = ( RecordData )storage.removeRecord( new RecordData( id, null ) );
      return record == null ? null : MessageCodec.decodeAny( record.data );
    } catch( final IOException iox ) {
      throw new WrappedException( "Error serializing msg", iox );
    }
  }

  public final ProtocolMessage[] loadAll() throws WrappedException {
    // getAllRecords gets an empty RecordData, and each returned element is later cast to
    // RecordData, so the store must return that type.
    final StorableRecord[] records = storage.getAllRecords( new RecordData() );
    final ProtocolMessage[] messages = new ProtocolMessage[ records.length ];
    try {
      for( int i = 0; i < records.length; i++ ) {
        messages[ i ] = MessageCodec.decodeAny( ( ( RecordData )records[ i ] ).data );
      }
    } catch( final IOException iox ) {
      throw new WrappedException( "Error serializing msg", iox );
    }
    return messages;
  }
}
