/*
 * Holder of three public fields with no logic; both constructors ignore their arguments.
 */
package unnamed;

public final class PendingFragments {

    public int totalSize;
    public MessageFragment[] chunks;
    public int received;

    private PendingFragments(Object parent) {
    }

    public PendingFragments(Object parent, PendingFragmentsMarker unused) {
        this(parent);
    }
}
