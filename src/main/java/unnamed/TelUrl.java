package unnamed;

public final class TelUrl extends RequestTask {
	
	public TelUrl(String phone, boolean normalize) {
		// Only when normalize is true does the number pass through TextUtil.normalizePhone;
		// otherwise it is used as given.
		super("tel", new StringBuffer().append("tel:").append(normalize ? TextUtil.normalizePhone(phone) : phone).toString());
	}

}
