package unnamed;

/**
 * Places the children of a container, as TileLayout does for a button
 *
 */

public abstract class LayoutManager {

    /**
     * Lays out the children of the container at x, y within the given width and height
	 */
	public abstract void layout(CompositeComponent container, int x, int y,
		int widthMode, int width, int heightMode, int height);

}
