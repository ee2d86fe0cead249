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
   public final LocalizedText getItems() {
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
   public final void onAction(final String comm) {
      // Commands are compared by reference against the literals.
      if(comm == "Select") {
         Object sel;
         if((sel = this.getSelectedItem()) != null) {
            try {
               final String fileName = ((NamedTimestamp)sel).name;
               final String dir = this.navigator.path;
               // Going up: after moving to the parent, the entry for the directory just left is
               // selected so the cursor stays on it. If no entry matches, the selection is left
               // alone.
               if(FileUtils.isParentDir(fileName)) {
                  final String path = FileUtils.getParentPath(dir);
                  final String name = FileUtils.getFileName(dir);
                  this.changeDirectory(path);
                  final Vector vec = (ObservableVector)this.navigator.entries;
                  for(int i = 0, size = vec.size(); i < size; ++i) {
                     if(((NamedTimestamp)vec.elementAt(i)).name.equals(name)) {
                        this.selectRow(i);
                        break;
                     }
                  }
               }else if(FileUtils.isDirectory(fileName)) {
                  this.changeDirectory(FileUtils.joinPath(dir, fileName));
               }else {
                  Bootstrap.runTask(new BackgroundTask("PhotoScreen.Loading", false, false) {
                     private byte[] imageData;
                     private ImageCanvas displayable;
                     // dir and fileName are the values captured when Select was chosen, not the
                     // navigator's current path.
                     public final void execute(final ProgressListener listener) throws AbortException, FileException {
                        try {
                           final ImageCanvas imageCanvas = new ImageCanvas();
                           final String path = FileUtils.joinPath(dir, fileName);
                           final Attachment part = new Attachment();
                           part.name = fileName;
                           part.type = 1;
                           final Command back = new Command(Messages.get("X.Back"), 2, 2);
                           final Command attach = new Command(Messages.get("X.Attach"), 1, 2);
                           final MessageComposeScreen mcs = (MessageComposeScreen)Bootstrap.getScreenManager().getScreen("9");
                           imageCanvas.addCommand(back);
                           imageCanvas.addCommand(attach);
                           imageCanvas.setCommandListener(new ImagePreviewListener(this, back, attach, mcs, part));
                           this.imageData = Bootstrap.getFileManager().readFile(path);
                           // The file bytes are replaced by the compressed result before they are
                           // shown.
                           this.imageData = MessageComposeScreen.compressImage(part, this.imageData);
                           imageCanvas.showImage(part, this.imageData);
                           part.data = this.imageData;
                           this.displayable = imageCanvas;
                        } catch(FileException pe) {
                        	throw pe;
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
            } catch(FileException pe2) {
               ScreenManager.showAlert("Error", LocalizedText.ofLiteral(pe2.getMessage()), -2, null);
            } catch(Throwable t) {
               Bootstrap.getScreenManager().handleError(t);
            }
         }
      }else if(comm == "Cancel") {
         Bootstrap.getScreenManager().goBack();
      }
   }
}
