package unnamed;

public interface AttachmentOpener {
    void onOpen(AttachmentPanel panel);
}
