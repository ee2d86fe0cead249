package unnamed;

/**
 * Style value type.
 */
public class StyleType {

	/** Type kind: 1 color, 2 int array, 3 string, 4 enumeration, 5 font. */
	public final int kind;
	
	/**
	 * Constructor.
	 * @param kind type kind
	 */
	public StyleType(int kind) {
		// The value is kept as given and not checked against the known kinds.
		this.kind = kind;
	}
}
