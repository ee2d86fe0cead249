package unnamed;

/**
 * Base of the WeightedLayout, TableLayout and FlexLayout instances that AdView builds from
 * JSON layout types.
 */
public abstract class Layout {

  public abstract void layoutCells(
    final CompositeComponent container, final int x, final int y, final int widthMode, final int width, final int heightMode, final int height);

}
