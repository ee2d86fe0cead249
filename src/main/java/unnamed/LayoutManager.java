package unnamed;

/**
 * Callback for placing a button in its container
 *
 */

public abstract class LayoutManager {

    /**
     * Set container frame for relative placement
	 */
	public abstract void layout(CompositeComponent source, int x, int y,
		int width, int height, int clientLeft, int clientRight);

}
