/*
 * Stacks a container's visible children top to bottom, inset by paddingX on each side with spacing
 * above each placed child. Nested containers are given the column layouts in turn. A hidden
 * container collapses to zero size.
 */
package unnamed;

public final class ListItemLayout extends ComponentLayout {

	private final BoxLayout[] columns;

	public final int paddingX;

	public final int spacing;

	public ListItemLayout(int paddingX, int spacing,
						  BoxLayout[] columns) {
		this.columns = columns;
		this.paddingX = paddingX;
		this.spacing = spacing;
	}

	public final void layoutCells(ComponentContainer component, int originX,
							int originY, int widthMode, int width, int heightMode, int height) {
		if (component.hidden) {
			component.height = 0;
			component.width = 0;
		} else {
			// Example: width 100, paddingX 4 and spacing 2 let children be up to 92 wide, starting
			// at originX+4 and originY+2.
			int maxWidth = width - 2 * this.paddingX;
			int maxHeight = height - this.spacing;
			int currentX = originX + this.paddingX;
			int currentY = originY + this.spacing;
			int columnCount = this.columns.length;
			int componentCount = component.size();

			for (int index = 0; index < componentCount; ++index) {
				UiComponent childComponent = component.get(index);
				if (!childComponent.hidden) {
					// Nested containers cycle through the column layouts.
					if (childComponent instanceof ComponentContainer) {
						ComponentContainer container = (ComponentContainer) childComponent;
						// index also counts hidden children, so the column chosen depends on
						// position in the container. An empty columns array makes the modulo throw
						// ArithmeticException.
						container.layout = this.columns[index % columnCount];
					}

					childComponent.layout(1, maxWidth, 0, maxHeight);
					// Children that lay out to zero height take no place and add no spacing.
					if (childComponent.height > 0) {
						childComponent.setLocation(currentX, currentY);
						// With spacing 2, children of heights 10 and 20 end 36 below originY,
						// which becomes the height set below.
						currentY += childComponent.height + this.spacing;
					}
				}
			}

			component.locX = originX;
			component.locY = originY;
			component.width = width;
			// The height is the end Y relative to originY.
			component.height = currentY - originY;
		}
	}

}
