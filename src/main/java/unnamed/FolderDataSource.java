package unnamed;

import com.zalrinor.fcop.FileManager;
import com.zalrinor.fcop.FileUtils;

import java.util.Vector;

/**
 * Contains handler to show folder content.
 */
public final class FolderDataSource implements ItemProvider {

	public String path;
	
	public ObservableVector entries = new ObservableVector();
	
	/**
	 * Constructor.
	 */
	public FolderDataSource() {
	}
	
	/**
	 * Vector of File elements.
	 * @return folder entries
	 */
	public final ItemCollection getModel() {
		return entries;
	}
	
	/**
	 * Refresh file list data.
	 * @param path file path
	 * @exception FileException
	 */
	public final void openFolder(String path) throws FileException {
		ObservableVector newEntries = new ObservableVector();
        
        // Any path longer than one character gets a parent-directory entry first, so a
        // one-character root path has none.
        if (path.length() > 1) {
        	newEntries.addElement(new FileListEntry(FileUtils.parentDirName, 0, false));
        }

		FileManager fm = Bootstrap.getFileManager();
		Vector current = fm.listFiles(path);
		if (current != null) {
	    	int count = current.size();
	    	for (int i = 0; i < count; i++) {
		       	String file = (String) current.elementAt(i);
		       	boolean dir = FileUtils.isDirectory(file);
		       	// Only directories and image files are listed.
		       	if (dir || FileUtils.isImageFile(file)) {
	       			long size = 0;
	       			// Sizes are looked up only when enabled and only for files; directories keep
	       			// size 0.
	       			if (FileUtils.showSize && !dir) {
	       				String fullPath = FileUtils.joinPath(path, file);
			   			size = fm.fileSize(fullPath);
	       			}
		        	newEntries.addElement(new FileListEntry(file, size, !dir));
			    }
	    	}
		}
	
		// Path and entries are replaced together after the list is fully built, so readers never
		// see a half-filled list.
		this.path = path;
		this.entries = newEntries;
	}
	
	// ItemProvider
	
	/**
	 * Initialize list item.
	 * @param data file entry
	 * @return list item
	 */
	public final UIElement createItemView(Object data) {
		FileListEntry file = (FileListEntry) data;
		FileListItem listItem = new FileListItem();
		listItem.setFile(file);
		return listItem;
	}
}
