/*
 * Holds a name and a size; the third constructor argument is ignored.
 */
package unnamed;

public final class FileListEntry {
	public final String name;
	public final long size;
	
	public FileListEntry(String name, long size, boolean flag) {
		this.name = name;
		this.size = size;
	}
}
