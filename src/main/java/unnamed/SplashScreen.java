/*
 * A form screen showing a logo above a wrapping hint label in a two-column table layout. Any
 * action resets navigation to screen "14", and updateHint replaces the label text and lays the
 * form out again. Items passed in through setItem are ignored.
 */
package unnamed;

public final class SplashScreen extends FormScreen implements ListHandler {
    private static final TableLayout layout;

    private TextLabel statusField;

    
    static {
        layout = new TableLayout(2, 2,
                new LayoutCell[] { new LayoutCell(1, 0, 3) });
    }

    public SplashScreen() {
        super(null, layout);
        setScreenId("SplashScreen");
        ImageItem logo = new ImageItem(ImageCache.getImage("/logo.png"));
        logo.alignment = 1;
        addItem(logo).enabled = false;
        this.statusField = TextLabel.createEmpty();
        this.statusField.setStyleName("hint");
        this.statusField.wrap = true;
        this.statusField.anchor = 1;
        addItem(this.statusField).enabled = false;
    }

    public void onAction(String action) {
        Bootstrap.getScreenManager().resetNavigation("14");
    }

    /**
     * Shows the message of the given key as the status line.
     */
    public void updateHint(String status) {
        statusField.setText(status);
        // Relayout so the layout is recomputed for the new text.
        relayout();
    }

    public String getTitle() {
	return "SplashScreen.Title";
    }

    public void setItem(Object item) {
    }
}
