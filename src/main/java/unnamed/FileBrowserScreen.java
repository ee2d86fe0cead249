/*
 * List screen that browses the device file system through a FolderDataSource, which is opened at
 * the root "/" and serves as the list model. Choosing the parent entry moves up one folder and
 * reselects the folder just left. Choosing a directory opens it, and choosing a file starts an
 * AttachHandler that loads it for the message screen registered under id "9". Cancel returns to
 * the previous screen. A FileException is shown as an alert with its already localized message,
 * and any other Throwable goes to the screen manager.
 */
package unnamed;

import com.zalrinor.fcop.FileUtils;

import java.util.Vector;

public final class FileBrowserScreen extends SearchableList implements ListHandler
{
    public FolderDataSource browser;

    public FileBrowserScreen() throws FileException
    {
        setScreenId("FileNavigationScreen");
        this.title = "MessageScreen.Loading";
        this.browser = new FolderDataSource();
        this.browser.openFolder("/");
        setModel(this.browser);
    }

    /**
     * The folder shown is the title.
     */
    public final LocalizedText getHeaderTitle()
    {
        return LocalizedText.ofLiteral(this.browser.path);
    }

    /**
     * The folder last shown is kept.
     */
    public final void setItem(Object item)
    {
    }

    /**
     * The model is reset in the finally block, so the list is reloaded from the browser even when
     * openFolder throws. The header title is updated only when the folder opened.
     */
    private void navigateTo(String path) throws FileException
    {
        try {
            this.browser.openFolder(path);
            Bootstrap.getScreenManager().setHeaderTitle(LocalizedText.ofLiteral(this.browser.path));
        } finally {
            setModel(this.browser);
        }
    }

    public final void onAction(String commandId)
    {
        if (commandId == "Select") {
            Object selectedItem;
            if ((selectedItem = this.getSelectedItem()) != null) {
                try {
                    String item = ((FileListEntry) selectedItem).name;
                    String parentPath = this.browser.path;
                    if (FileUtils.isParentDir(item)) {
                        String upPath = FileUtils.getParentPath(parentPath);
                        // Name of the folder being left. After the parent's listing is reloaded,
                        // the loop below matches it against the entries and selects the first row
                        // with that name; if nothing matches, no row is selected explicitly.
                        String leftName = FileUtils.getFileName(parentPath);
                        this.navigateTo(upPath);

                        // select the directory that was just left
                        Vector entries = this.browser.entries;
                        int size = entries.size();
                        for (int i = 0; i < size; i++) {
                            if (((FileListEntry) entries.elementAt(i)).name.equals(leftName)) {
                                selectRow(i);
                                return;
                            }
                        }

                        return;
                    }

                    if (!FileUtils.isDirectory(item)) {
                        MessageInputScreen messageScreen = (MessageInputScreen) Bootstrap.getScreenManager().getScreen("9");
                        // Progress display and cancelling are both switched off for this task.
                        Bootstrap.runTask(new AttachHandler(this, "PhotoScreen.Loading", false, false, parentPath, item, messageScreen));
                        return;
                    }

                    String childPath = FileUtils.joinPath(parentPath, item);
                    this.navigateTo(childPath);
                } catch (FileException e) {
                    ScreenManager.showAlert("Error", LocalizedText.ofLiteral(e.getMessage()), -2, null);
                } catch (Throwable e) {
                    Bootstrap.getScreenManager().handleError(e);
                }

            }
        } else {
            if (commandId == "Cancel") {
                Bootstrap.getScreenManager().goBack();
            }
        }
    }
}
