package unnamed;

public final class FileListEntry {
	public final String name;
	public final long timestamp;
	
	/**
	 * Both fields are final, so an instance never changes after construction.
	 */
	public FileListEntry(String name, long timestamp, boolean flag) {
		this.name = name;
		this.timestamp = timestamp;
	}
}
