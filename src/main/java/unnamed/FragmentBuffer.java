package unnamed;

/** A buffer for message fragments received originally from some
 * message. An instance of this class keeps only fragments
 * for one particular message and is indexed by correlation id
 * in the pending map of a {@link MessageFragmenter}.
 */
public final class FragmentBuffer {
    public int received;      // number of consequently received fragments
    public int totalSize;     // total size of the received fragment data
    /**
     * Grows up to the fragment count. Because fragments are accepted only in order, received is
     * also the next expected index.
     */
    public MessageFragment[] parts;
}
