package unnamed;

/**
 * Country codes map.
 */
public final class CountryCodes {

	private static ResourceTable countryMap;

	/**
	 * Load country codes.
	 */
	public static void load()  {
		countryMap = new ResourceTable();
		countryMap.loadResource("/countries.properties");
	}

	/**
	 * Lookup country name.
	 * @param phone phone number
	 * @param countryName receives the country name
	 * @return country code prefix, or null if none matches
	 */
	public static String findCountry(String phone, String[] countryName) {
		// Tries the longest prefix first, up to 3 digits, so a longer code wins over a shorter
		// one; e.g. "3531..." tries "353", then "35", then "3".
		for (int len = Math.min(phone.length(), 3); len > 0; len--) {
			String prefix = phone.substring(0, len);
			if (countryMap.containsKey(prefix)) {
				countryName[0] = countryMap.getString(prefix);
				return prefix;
			}
		}
		// An empty phone number skips the loop and also ends here.
		countryName[0] = null;
		return null;
	}
}
