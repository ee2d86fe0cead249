package unnamed;

/**
 * Base of the WeightedLayout, TableLayout and FlexLayout instances that AdView builds from
 * JSON layout types.
 */
public abstract class Layout {

  public abstract void layoutCells(
    final CompositeComponent compositeComponent, final int n, final int n2, final int n3, final int n4, final int n5, final int n6);

}
