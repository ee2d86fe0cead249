package unnamed;

/**
 * Marks a message that is kept until the other side acknowledges it.
 */
public interface Persistable {
}
