/*
 * Splits encoded messages longer than fragmentSize into ordered MessageFragment pieces and puts
 * incoming fragments back together. fragment gives the message an id, encodes it with the codec
 * and slices the bytes; each fragment carries that id as corrId. reassemble collects fragments in
 * pending under their corrId, accepts them only in index order and decodes the joined bytes once
 * all have arrived. discard removes a pending buffer and returns what it held.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class MessageFragmenter {
    private int fragmentSize;
    private MessageCodec codec;

    /** Collections of message fragments, indexed by a correlation id. */
    private Hashtable pending = new Hashtable();

    public MessageFragmenter(int fragmentSize, MessageCodec codec) {
        this.fragmentSize = fragmentSize;
        this.codec = codec;
    }

    /** Splits the given <code>message</code> into one or several
     * message fragments.
     */
    public ProtocolMessage[] fragment(ProtocolMessage m) throws IOException {
        // A message without an id gets a fresh one, even when it is not split; one stored under
        // its id keeps it. Fragments get their own ids and carry this one as corrId.
        if (m.id == 0) m.id = MidletHolder.getIdSource().nextId();
        // Messages that are not Persistable are never split.
        if (!(m instanceof Persistable)) {
            return new ProtocolMessage[] { m };
        }
        byte[] encoded = codec.encode(m);
        if (encoded.length > fragmentSize) {
            Log.debug("Fragment message: " + m);
            // Example: 2500 bytes with fragmentSize 1000 give 2 full pieces and lastSize 500, so 3
            // fragments of 1000, 1000 and 500; 2000 bytes give exactly 2 pieces of 1000.
            int numFragments = encoded.length / fragmentSize;
            int lastSize = encoded.length % fragmentSize;
            if (lastSize > 0) numFragments++;
            int ofs = 0;
            ProtocolMessage[] fragments = new ProtocolMessage[numFragments];
            for (int i = 0; i < numFragments; i++) {
                MessageFragment fragment = new MessageFragment();
                fragment.index = i;
                fragment.count = numFragments;
                fragment.corrId = m.id;
                fragment.id =
                        MidletHolder.getIdSource().nextId();
                // The local copy shadows the field so only the last piece shrinks to lastSize.
                int fragmentSize = this.fragmentSize;
                if (i == numFragments - 1 && lastSize > 0)
                    fragmentSize = lastSize;
                byte[] chunk = new byte[fragmentSize];
                for (int j = 0; j < chunk.length; j++) {
                    chunk[j] = encoded[ofs + j];
                }
                ofs += chunk.length;
                fragment.data = chunk;
                fragments[i] = fragment;

                Log.debug("Generated fragment: corrId=" + m.id
                        + ", block=" + (i + 1) + "/" + numFragments);
            }
            return fragments;
        } else {
            return new ProtocolMessage[] { m };
        }
    }

    /**
     * Anything that is not a fragment is returned unchanged. null means more fragments are still
     * expected.
     */
    public ProtocolMessage reassemble(ProtocolMessage m) throws IOException {
        if (!(m instanceof MessageFragment)) return m;
        MessageFragment fragment = (MessageFragment) m;
        int idx = fragment.index;
        if (fragment.count <= 0 || idx < 0 || idx >= fragment.count
                || fragment.data == null) {
            throw new IOException("Invalid message fragment: idx=" + idx
                    + ", count=" + fragment.count);
        }
        // The Long boxes corrId so it can be a Hashtable key.
        Long key = new Long(m.corrId);
        FragmentBuffer fragments =
                (FragmentBuffer) pending.get(key);
        if (fragments == null) {
            fragments = new FragmentBuffer(); 
            fragments.parts =
                    new MessageFragment[1];
            pending.put(key, fragments);
        } else if (fragments.parts[0] != null
                && fragments.parts[0].count != fragment.count) {
            throw new IOException("Inconsistent message fragment count: count="
                    + fragment.count + ", expected=" + fragments.parts[0].count);
        }
        // A fragment whose slot is already filled is not stored or counted again.
        if (idx >= fragments.parts.length || fragments.parts[idx] == null) {
            Log.debug("Processing fragment: corrId=" + key 
             + ", block=" + (idx + 1) + "/" + fragment.count);

            // Fragments must arrive as 0, 1, 2, and so on, because the next index is always the
            // count received so far.
            if (idx != fragments.received) {
                throw new IOException("Message fragments out of sequence: idx=" + idx
                        + ", fragments.numMessages=" + fragments.received);
            }
            // The array starts with one slot and doubles, capped at count; for count 3 it grows 1,
            // 2, 3. The <= 0 test catches a doubling that overflows.
            if (idx >= fragments.parts.length) {
                int newSize = fragments.parts.length * 2;
                if (newSize > fragment.count || newSize <= 0) {
                    newSize = fragment.count;
                }
                MessageFragment[] grown = new MessageFragment[newSize];
                System.arraycopy(fragments.parts, 0, grown, 0,
                        fragments.parts.length);
                fragments.parts = grown;
            }
            fragments.parts[idx] = fragment;
            fragments.received++;
            fragments.totalSize += fragment.data.length;
        }
        // totalSize is the sum of all stored fragment lengths, so the joined bytes fill the new
        // array exactly in index order.
        if (fragments.received == fragment.count) {
            
            byte[] encoded = new byte[fragments.totalSize];
            for (int i = 0, ofs = 0; i < fragments.received; i++) {
                byte[] b = fragments.parts[i].data;
                for (int j = 0; j < b.length; j++) {
                    encoded[ofs + j] = b[j];
                }
                ofs += b.length;
            }

            ProtocolMessage message = codec.decode(encoded);
            Log.debug("Defragmented message: " + message);
            return message;
        } else {
            return null;
        }
    }

    /**
     * Slots for fragments not yet received are null, so the returned array may hold nulls.
     */
    public ProtocolMessage[] discard(long messageId) {
        FragmentBuffer fragments =
                (FragmentBuffer) pending.remove(new Long(messageId));
        if (fragments == null) {
            return new ProtocolMessage[0];
        } else {
            return fragments.parts;
        }
    }
}
