package unnamed;

/**
 * Hands out message ids.
 */
public interface IdSource {
    long nextId();
}
