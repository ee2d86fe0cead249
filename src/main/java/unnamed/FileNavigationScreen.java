/*
 * Presents a browsable listing of folders and files, starting at the root, with a FolderDataSource
 * as the list model. Choosing the parent entry moves up one level and reselects the folder just
 * left. Choosing a folder descends into it. Choosing any other entry loads it in a background task
 * as an image preview with Back and Attach commands. Each folder change re-sets the model and the
 * header title from the navigator's path. File errors appear as an alert; any other failure goes
 * to the screen manager's error handler.
 */
package unnamed;

import com.zalrinor.fcop.FileUtils;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class FileNavigationScreen extends SearchableList implements ListHandler {
   public FolderDataSource navigator;
   public FileNavigationScreen() throws FileException {
      super();
      setScreenId("FileNavigationScreen");
      title = "MessageScreen.Loading";
      navigator = new FolderDataSource();
      this.navigator.openFolder("/");
      setModel(navigator);
   }
   public final LocalizedText getHeaderTitle() {
      return LocalizedText.ofLiteral(this.navigator.path);
   }
   private void changeDirectory(final String dir) throws FileException {
      try {
         this.navigator.openFolder(dir);
         Bootstrap.getScreenManager().setHeaderTitle(LocalizedText.ofLiteral(this.navigator.path));
      } finally {
         setModel(this.navigator);
      }
   }
   public final void setItem(Object item) {
   }
   public final String getKey() {
      return this.navigator.path;
   }
   public final void onAction(final String command) {
      // Commands are compared with ==, so a match needs the same String instance as the literal,
      // such as an interned constant.
      if(command == "Select") {
         Object selected;
         if((selected = this.getSelectedItem()) != null) {
            try {
               final String fileName = ((FileListEntry)selected).name;
               final String dir = this.navigator.path;
               if(FileUtils.isParentDir(fileName)) {
                  // The current folder's own name is captured before leaving it and then looked up
                  // among the parent's entries, so the selection lands on the folder just left. If
                  // no entry matches, the selection stays as setModel left it.
                  final String path = FileUtils.getParentPath(dir);
                  final String name = FileUtils.getFileName(dir);
                  this.changeDirectory(path);
                  final Vector entries = this.navigator.entries;
                  for(int i = 0, size = entries.size(); i < size; ++i) {
                     if(((FileListEntry)entries.elementAt(i)).name.equals(name)) {
                        this.selectRow(i);
                        break;
                     }
                  }
               }else if(FileUtils.isDirectory(fileName)) {
                  this.changeDirectory(FileUtils.joinPath(dir, fileName));
               }else {
                  // execute builds the preview canvas and stores it in a field, and finish shows
                  // that field, so finish depends on execute having completed. dir and fileName
                  // are captured from the selection made at the time of the click.
                  Bootstrap.runTask(new BackgroundTask("PhotoScreen.Loading", false, false) {
                     private byte[] imageData;
                     private ImageCanvas displayable;
                     public final void execute(final ProgressListener listener) throws AbortException, FileException {
                        try {
                           final ImageCanvas imageCanvas = new ImageCanvas();
                           final String path = FileUtils.joinPath(dir, fileName);
                           final Attachment part = new Attachment();
                           part.name = fileName;
                           part.type = 1;
                           final Command back = new Command(Messages.get("X.Back"), Command.BACK, 2);
                           final Command attach = new Command(Messages.get("X.Attach"), Command.SCREEN, 2);
                           final MessageComposeScreen messageScreen = (MessageComposeScreen)Bootstrap.getScreenManager().getScreen("9");
                           imageCanvas.addCommand(back);
                           imageCanvas.addCommand(attach);
                           // The listener receives part before part.data is assigned further down,
                           // so it sees the image bytes only through this shared object.
                           imageCanvas.setCommandListener(new ImagePreviewListener(this, back, attach, messageScreen, part));
                           this.imageData = Bootstrap.getFileManager().readFile(path);
                           // The raw file bytes are replaced by their compressed form, and that
                           // one array is both displayed and stored as the attachment data.
                           this.imageData = MessageComposeScreen.compressImage(part, this.imageData);
                           imageCanvas.showImage(part, this.imageData);
                           part.data = this.imageData;
                           this.displayable = imageCanvas;
                        } catch(FileException e) {
                        	throw e;
                        } catch(Exception e) {
                           Log.logException("FileNavigation: Can't open image file", e);
                           throw new FileException("Error.CannotShowImage");
                        }
                     }
                     public final void finish() {
                        Bootstrap.getScreenManager().show(this.displayable);
                     }
                  });
               }
            } catch(FileException e) {
               // The exception message is shown as literal text, not looked up as a key.
               ScreenManager.showAlert("Error", LocalizedText.ofLiteral(e.getMessage()), -2, null);
            } catch(Throwable t) {
               Bootstrap.getScreenManager().handleError(t);
            }
         }
      }else if(command == "Cancel") {
         Bootstrap.getScreenManager().goBack();
      }
   }
}
