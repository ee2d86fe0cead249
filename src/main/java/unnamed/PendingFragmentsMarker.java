/*
 * Empty final class; PendingFragments takes it as an unused constructor argument.
 */
package unnamed;

public final class PendingFragmentsMarker {
}
