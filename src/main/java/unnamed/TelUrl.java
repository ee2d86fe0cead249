package unnamed;

public final class TelUrl extends RequestTask {
	
	public TelUrl(String phone, boolean showCountry) {
		// Only when showCountry is true does the number pass through TextUtil.normalizePhone;
		// otherwise it is used as given.
		super("tel", new StringBuffer().append("tel:").append(showCountry ? TextUtil.normalizePhone(phone) : phone).toString());
	}

}
