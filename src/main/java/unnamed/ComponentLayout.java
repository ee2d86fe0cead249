package unnamed;

public abstract class ComponentLayout {
	
	/**
	 * Subclasses lay out the children of the given container.
	 */
	public abstract void layoutCells(CompositeComponent container, int x, int y, int widthMode, int width, int heightMode, int height);
	
}
