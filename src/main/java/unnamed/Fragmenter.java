/*
 * Splits a serialized message that is larger than maxSize into DataChunk fragments, and rebuilds
 * the message on the receiving side. fragment gives the message a fresh id, serializes it with the
 * codec and cuts the bytes into pieces. Each piece carries that id as its correlationId, plus its
 * own index and the total count. reassemble keeps partial state per correlationId in the pending
 * table until every index has arrived in order, then joins the bytes and decodes them back into a
 * message. discard drops the partial state for one correlation id.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class Fragmenter {

    private int maxSize;
    private MessageCodec serializer;
    private Hashtable pending = new Hashtable();

    public Fragmenter(int maxSize, MessageCodec serializer) {
        this.maxSize = maxSize;
        this.serializer = serializer;
    }
    
    public final ProtocolMessage[] fragment(ProtocolMessage msg) throws IOException {
        // The id is assigned before any check, so even messages sent whole get a new id. For
        // fragmented ones, this id becomes every fragment's correlationId.
        msg.messageId = MidletHolder.getIdSource().nextMessageId();            
        if (!(msg instanceof Labeled)) {
            return new ProtocolMessage[]{msg};
        }
        
        byte[] rawMessage = this.serializer.toBytes(msg);
        if (rawMessage.length <= maxSize) {
            return new ProtocolMessage[]{msg};
        }
        AppLog.debug("Fragment message: " + msg);

        // Ceiling division: 2500 bytes with maxSize 1000 gives 2 with remainder 500, so 3
        // fragments, the last one 500 bytes long. maxSize must be positive, since zero makes this
        // division throw ArithmeticException.
        int numMessages = rawMessage.length / maxSize;
        int remainder = rawMessage.length % maxSize;
        if (remainder > 0) {
            numMessages++;
        }

        ProtocolMessage[] fragments = new ProtocolMessage[numMessages];
        // rawMessageIdx is declared outside the per-fragment work, so each chunk resumes copying
        // exactly where the previous one stopped.
        for (int i = 0, rawMessageIdx = 0; i < numMessages; i++) {
            DataChunk fragment = new DataChunk();
            fragment.length = i;             // fragment index
            fragment.offset = numMessages;   // fragment count
            fragment.correlationId = msg.messageId;
            fragment.messageId = MidletHolder.getIdSource().nextMessageId();            
                                
            int chunkSize = maxSize;
            if (i == numMessages - 1 && remainder > 0) {
                chunkSize = remainder;
            }
                    
            byte[] data = new byte[chunkSize];
            for (int j = 0; j < chunkSize; j++, rawMessageIdx++) {
                data[j] = rawMessage[rawMessageIdx];
            }
            
            fragment.data = data;
            fragments[i] = fragment;
            AppLog.debug("Generated fragment: corrId=" + msg.messageId + ", block=" + (i+1) + "/" + numMessages);
        }

        return fragments;
    }

    /**
     * Returns a non-fragment unchanged, null while fragments are still missing, and the decoded
     * message once the last index arrives.
     */
    public final ProtocolMessage reassemble(ProtocolMessage msg) throws IOException {
        if (msg instanceof DataChunk) {
            DataChunk fragment = (DataChunk) msg;
            Long correlationId = new Long(msg.correlationId);
            if (fragment.offset <= 0) {
                throw new IOException("Invalid fragment count: " + fragment.offset);
            }
            PendingFragments f = (PendingFragments)pending.get(correlationId);
            // Every fragment for one correlation id must report the count that sized the table on
            // the first arrival.
            if (f != null && f.chunks.length != fragment.offset) {
                throw new IOException("Fragment count mismatch: count=" + fragment.offset + ", expected=" + f.chunks.length);
            }
            if (f == null) {
                f = new PendingFragments(this, null);
                f.chunks = new DataChunk[fragment.offset];
                pending.put(correlationId, f);
            }

            int idx = fragment.length;
            if (idx < 0 || idx >= f.chunks.length) {
                throw new IOException("Invalid fragment index: idx=" + idx + ", count=" + f.chunks.length);
            }
            if (fragment.data == null) {
                throw new IOException("Missing fragment data: idx=" + idx);
            }
            // A repeated index is skipped without error, but still falls through to the completion
            // check below.
            if (f.chunks[idx] == null) {
                AppLog.debug("Processing fragment: corrId=" + correlationId + ", block=" + (idx+1) + "/" + fragment.offset);
                // received doubles as the next expected index, so after indexes 0 and 1 only 2 is
                // accepted; any gap or reordering raises an IOException.
                if (idx != f.received) {
                    throw new IOException("Message fragments out of sequence: idx=" + idx + ", fragments.numMessages=" + f.received);
                }
                f.chunks[idx] = fragment;
                f.received++;
                f.totalSize += fragment.data.length;
            }

            if (f.received == fragment.offset) {
                byte[] b = new byte[f.totalSize];
                // k runs across the whole output buffer, while i restarts for each chunk.
                for (int j = 0, k = 0; j < f.received; j++) {
                    byte[] chunk = f.chunks[j].data;
                    int length = chunk.length;
                    for (int i = 0; i < length; k++, i++) {
                        b[k] = chunk[i];
                    }
                }                

                ProtocolMessage ret = this.serializer.fromBytes(b);
                AppLog.debug("Defragmented message: " + ret);
                return ret;
            } else {
                return null;
            }
        } else {
            return msg;
        }
    }


    /**
     * Returns the stored chunk array, whose slots are null for fragments not yet received, or an
     * empty array when the id is unknown.
     */
    public final ProtocolMessage[] discard(long correlationId) {
        PendingFragments f = (PendingFragments)pending.remove(new Long(correlationId));
        return f == null ? new ProtocolMessage[0] : f.chunks;
    }

}
