package unnamed;

public final class TelUrl extends CallRequest {
	
	public TelUrl(String phone, boolean showCountry) {
		// Only when showCountry is true does the number pass through Formatter.withCountryCode;
		// otherwise it is used as given.
		super(new StringBuffer().append("tel:").append(showCountry ? Formatter.withCountryCode(phone) : phone).toString());
	}

}
