package unnamed;

/**
 * Enumerated style value type.
 */
public final class EnumStyleType extends StyleType {

	public final String[] names;
	
	public final int[] values;

	public final boolean multiple;
	
	/**
	 * Constructor.
	 * @param kind
	 * @param multiple
	 * @param names
	 * @param values
	 */
	public EnumStyleType(int kind, boolean multiple, String[] names, int[] values) {
		// Rejects null arrays, empty arrays and arrays of different lengths before any field is
		// assigned.
		super(kind);
		
		// Validate.
		if ((names == null) || (values == null) || (names.length == 0)
				|| (names.length != values.length)) {
			throw new IllegalStateException("Illegal definition StyleEnumMeta " + kind);
		}
		
		this.multiple = multiple;
		
		// Make local copies.
		this.names = names;
		this.values = new int[names.length];
		int len = names.length;
		for (int i = 0; i < len; i++) {
			this.values[i] = values[i];
		}
	}
	
	/**
	 * Lookup enum value.
	 * @param name value name, or names joined by "|" for multiple
	 * @return enum value
	 */
	public final int lookup(String name) {
		if (multiple) {
			int result = 0;
			// With multiple set, every "|"-separated part must match a name, otherwise the whole
			// lookup throws; e.g. "bold|italic" gives STYLE_BOLD | STYLE_ITALIC.
			for (DelimitedTokenizer st = new DelimitedTokenizer(name, "|", false); st.hasMoreElements(); ) {
				String entry = st.nextToken();

				boolean found = false;
				int len = names.length;
				for (int i = 0; i < len; i++) {
					if (names[i].equals(entry)) {
						result |= values[i];
						found = true;
						break;
					}
				}
				if (!found) {
					throw new IllegalStateException(name);
				}
			}
			return result;
		}

		int len = names.length;
		for (int i = 0; i < len; i++) {
			if (names[i].equals(name)) {
				return values[i];
			}
		}
		// An unknown name always throws instead of returning a default value.
		throw new IllegalStateException(name);
	}
	
	/**
	 * String representation.
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer("[");
		
		int len = names.length;
		for (int i = 0; i < len; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			// Shows only the values, not the names.
			sb.append(values[i]);
		}
		
		sb.append("]");
		
		return sb.toString();
	}
}
