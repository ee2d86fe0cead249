/*
 * Shows one file-list row as an icon, a name and a size label, placed by a horizontal layout that
 * all rows share. setFile fills the row from a FileListEntry. The parent-directory entry and
 * directories get fixed icons. Other files choose between two icons by comparing their size with
 * FileManager.maxFileSize, and show a formatted size or "?" when FileUtils.showSize is set.
 */
package unnamed;

import com.zalrinor.fcop.FileManager;
import com.zalrinor.fcop.FileUtils;


public final class FileListItem extends CompositeComponent {
    private ImageItem iconView;
    private TextLabel nameLabel;
    private TextLabel sizeLabel;
    /**
     * Built once and assigned in every constructor, so all rows use the same layout object.
     */
    private static final VerticalLayout layout = new VerticalLayout(0, 1,
            new FlexLayout[] { new FlexLayout(2, 0, new LayoutCell[] {
                    new LayoutCell(0, 0, 6),
                    new LayoutCell(1, 0, 6),
                    new LayoutCell(0, 0, 10) })});


    public FileListItem() {
        super.layout = layout;
        setStyleName("plain");
        iconView = new ImageItem();
        nameLabel = TextLabel.createBlank();
        sizeLabel = TextLabel.createBlank();
        addGroup(new UIElement[] { iconView, nameLabel, sizeLabel });
    }

    public final void setFile(FileListEntry file) {
        nameLabel.setLiteral(file.name);

        String iconPath;
        if (FileUtils.isParentDir(file.name)) {
            iconPath = "/file/up.png";
        } else if (FileUtils.isDirectory(file.name)) {
            iconPath = "/file/dir.png";
        } else {
            long size;
            // The size field carries the file size here, and -1 marks an unknown size.
            iconPath = (size = file.size) < FileManager.maxFileSize ? "/file/img_file.png" : "/file/img_big_file.png";
            if (FileUtils.showSize) {
                sizeLabel.setLiteral(size == -1L ? "?" : FileUtils.formatSize(size));
            }
        }

        // The branches above only choose the path; the image is fetched from ImageCache at the end
        // of every call.
        iconView.image = ImageCache.getImage(iconPath);
    }
}
