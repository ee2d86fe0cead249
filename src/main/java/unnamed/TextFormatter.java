package unnamed;

/**
 * Replace {index} placeholders in text with the arguments at that array index.
 */
public final class TextFormatter {

	/**
	 * Format text using arguments.
	 * @param text text to process
	 * @param args arguments
	 * @return processed text
	 */
	public static String format(String text, Object[] args) {
		// Check for null values.
		if (text == null) {
			return text;
		}
			
		int from = 0;
		for (;;) {
			// Find placeholder start and end.
			int open = text.indexOf("{", from);
			// Searches from the end of the last inserted value, so a value that itself contains
			// "{n}" is kept as it is.
			int close = text.indexOf("}", from);
			
			// Check placeholder tags.
			if ((open == -1) || (close == -1) || (open > close)) {
				// A "}" before the first "{" stops all replacement, even if valid placeholders
				// follow it.
				return text;
			}
			
			// Get placeholder name.
			String id = text.substring(open + 1, close);
			
	    	try {
    			int num = Integer.parseInt(id);
	    		id = String.valueOf(args[num]);
	    	} catch (Throwable e) {
	    		AppLog.logException("Error replacing: " + id + " in " + text, e);
				// A bad index or non-number becomes "[id]", with no braces left, so the loop still
				// moves on; e.g. "{x}" becomes "[x]".
				id = "[" + id + "]";
			}
			
			// Replace placeholder with value.
			text = text.substring(0, open) + id + text.substring(close + 1);
			from = open + id.length();
		}
	}
}
