package unnamed;

/**
 * Receives one property value by its id and returns a boolean outcome.
 */
public interface PropertyHandler {
	public boolean handle(String id, Object value);
}
