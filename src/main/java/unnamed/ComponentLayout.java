package unnamed;

public abstract class ComponentLayout {
	
	/**
	 * Subclasses draw into the given container.
	 */
	public abstract void layoutCells(CompositeComponent cc, int i, int j, int k, int l, int dx, int dy);
	
}
