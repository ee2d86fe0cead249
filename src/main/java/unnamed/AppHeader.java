/*
 * Builds a header with a top image, a title label and a bottom image, placed by one FlexLayout
 * shared by every instance; the setters change content, then relayout.
 */
package unnamed;

public final class AppHeader extends CompositeComponent {
	private static FlexLayout LAYOUT;
	private TextLabel titleField;
	private ImageItem topImage;
	private ImageItem bottomImage;
	
	public AppHeader() {
		// The static block runs at class initialization, before any constructor, so LAYOUT is
		// already set here.
		super(LAYOUT);
		this.setStyleName("app_header");
		this.titleField = TextLabel.createPlain("SplashScreen.Title");
		this.titleField.anchor = 1;
		this.topImage = new ImageItem();
		this.bottomImage = new ImageItem();
		this.addChildren(new UIElement[]{this.topImage,this.titleField, this.bottomImage});
	}

	public final void setTitleModel(LocalizedText text) {
		titleField.text = text;
		
		this.relayout();
	}
	
	public final void setTopImagePath(String path) {
		this.topImage.image = ImageCache.getImage(path);
		this.relayout();
	}
	
	static {
		AppHeader.LAYOUT = new FlexLayout(8, 4, new LayoutCell[]{
			new LayoutCell(0, 0, 6),
			new LayoutCell(1, 0, 3), 
			new LayoutCell(0, 0, 10)
		});
	}
}
