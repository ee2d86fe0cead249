package unnamed;

/**
 * Receives one property value by its id and returns a boolean outcome.
 */
public interface ItemFilter {
	public boolean handle(String id, Object value);
}
