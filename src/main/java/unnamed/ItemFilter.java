package unnamed;

/**
 * Decides whether an item matches a list's filter text.
 */
public interface ItemFilter {
	public boolean matches(String filter, Object item);
}
