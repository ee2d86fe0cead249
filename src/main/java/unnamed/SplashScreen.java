package unnamed;

public final class SplashScreen extends SplitPanel implements Pickable {
    private static final GridLayout layout;

    private TextField statusField;

    
    static {
        layout = new GridLayout(2, 2,
                new LayoutCell[] { new LayoutCell(1, 0, 3) });
    }

    public SplashScreen() {
        super(null, layout);
        setStyleClass("SplashScreen");
        add(new Icon(Images.load("/logo.png"))).focusable = false;
        this.statusField = new TextField("", "", 4000, 0);
        this.statusField.setFontStyle("hint");
        this.statusField.readOnly = true;
        add(this.statusField).focusable = false;
    }

    /**
     * Every command, whatever its name, leads to the main screen.
     */
    public void onCommand(String action) {
        Bootstrap.showMainScreen();
    }

    public void setStatus(String status) {
        statusField.text = status;
        // Revalidate so the layout is recomputed for the new text.
        revalidate();
    }

    public String getKey() {
	return Strings.get("SplashScreen.Title");
    }
}
