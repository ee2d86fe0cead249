package unnamed;

/**
 * Marks a message sent as a one-shot request, on a connection of its own.
 */
public interface OneShotRequest {
}
