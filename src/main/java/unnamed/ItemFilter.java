package unnamed;

/**
 * Receives one property value by its id and returns a boolean outcome.
 */
public interface ItemFilter {
	public boolean matches(String id, Object value);
}
