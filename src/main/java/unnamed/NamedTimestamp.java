package unnamed;

public final class NamedTimestamp {
	public final String name;
	public final long timestamp;
	
	/**
	 * Both fields are final, so an instance never changes after construction.
	 */
	public NamedTimestamp(String name0, long timestamp0, boolean flag0) {
		this.name = name0;
		this.timestamp = timestamp0;
	}
}
