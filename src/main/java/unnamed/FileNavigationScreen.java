package unnamed;

import com.zalrinor.fcop.FileUtils;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class FileNavigationScreen extends Screen implements Pickable {
   public DirectoryBrowser navigator;
   public FileNavigationScreen() throws ProtocolException {
      super();
      setId("FileNavigationScreen");
      loadingText = Strings.get("MessageScreen.Loading");
      navigator = new DirectoryBrowser();
      this.navigator.setPath("/");
      add(navigator);
   }
   public final void refresh() {
      App.getUi().setTitle(this.navigator.path);
   }
   private void changeDirectory(final String dir) throws ProtocolException {
      try {
         this.navigator.setPath(dir);
         App.getUi().setTitle(this.navigator.path);
      } finally {
         revalidate(this.navigator);
      }
   }
   public final String getKey() {
      return this.navigator.path;
   }
   public final void onCommand(final String comm) {
      // Commands are compared by reference against the literals.
      if(comm == "Select") {
         Object sel;
         if((sel = this.getSelected()) != null) {
            try {
               final String fileName = ((FileEntry)sel).name;
               final String dir = this.navigator.path;
               // Going up: after moving to the parent, the entry for the directory just left is
               // selected so the cursor stays on it. If no entry matches, the selection is left
               // alone.
               if(FileUtils.isParentLink(fileName)) {
                  final String path = FileUtils.getParent(dir);
                  final String name = FileUtils.getName(dir);
                  this.changeDirectory(path);
                  final Vector vec = (FileList)this.navigator.entries;
                  for(int i = 0, size = vec.size(); i < size; ++i) {
                     if(((FileEntry)vec.elementAt(i)).name.equals(name)) {
                        this.select(i);
                        break;
                     }
                  }
               }else if(FileUtils.isDirectory(fileName)) {
                  this.changeDirectory(FileUtils.join(dir, fileName));
               }else {
                  App.getUi().runTask(new LoadingTask(Strings.get("PhotoScreen.Loading"), false, false) {
                     private byte[] imageData;
                     // dir and fileName are the values captured when Select was chosen, not the
                     // navigator's current path.
                     public final void perform(final Media.MediaListener listener) throws ServiceException, ProtocolException {
                        try {
                           final ImageCanvas imageCanvas = new ImageCanvas();
                           final String path = FileUtils.join(dir, fileName);
                           final Part part = new Part();
                           part.name = fileName;
                           part.kind = 1;
                           final Command back = new Command(Strings.get("X.Back"), 2, 2);
                           final Command attach = new Command(Strings.get("X.Attach"), 1, 2);
                           final MessageComposeScreen mcs = (MessageComposeScreen)App.getUi().getScreen("9");
                           imageCanvas.addCommand(back);
                           imageCanvas.addCommand(attach);
                           imageCanvas.setCommandListener(new ImagePreviewListener(this, back, attach, mcs, part));
                           this.imageData = App.getFiles().readFile(path);
                           // The file bytes are replaced by the compressed result before they are
                           // shown.
                           this.imageData = MessageComposeScreen.compressImage(part, this.imageData);
                           imageCanvas.showImage(part, this.imageData);
                           this.displayable = imageCanvas;
                        } catch(ProtocolException pe) {
                        	throw pe;
                        } catch(Exception e) {
                           Logger.log("FileNavigation: Can't open image file", e);
                           throw new ProtocolException(Strings.get("Error.CannotShowImage"));
                        }
                     }
                  });
               }
            } catch(ProtocolException pe2) {
               App.getUi().showError(pe2.getMessage());
            } catch(Throwable t) {
               App.getUi().handleError(t);
            }
         }
      }else if(comm == "Cancel") {
         App.getUi().goBack();
      }
   }
}
