package unnamed;

/**
 * This is a layout that stacks the visible children vertically with fixed
 * padding, assigning the cell layouts to composite children in rotation.
 *
 * @see CompositeComponent
 * @see Layout
 * @see UIElement
 */
public final class VerticalLayout extends Layout {

  ////////////
  // Fields //
  ////////////

  private final FlexLayout[] cells;

  public final int horizontalPadding;

  public final int verticalSpacing;

  public VerticalLayout( final int sidePaddingH,
                         final int topPaddingV,
                         final FlexLayout[] cells )
  {
    super();
    this.cells = cells;
    this.horizontalPadding = sidePaddingH;
    this.verticalSpacing = topPaddingV;
  }

  /**
   * A hidden target collapses to 0x0 and its children are not laid out. Cells are handed out by
   * child index modulo cells.length, hidden children included, so an empty cells array fails once
   * a composite child appears.
   */
  public final void layoutCells( final CompositeComponent target,
                                 final int x,
                                 final int y,
                                 final int widthMode,
                                 final int availWidth,
                                 final int heightMode,
                                 final int height )
  {
    if( target.hidden ) {
      target.height = 0;
      target.width = 0;
      return;
    }
    // layout boundaries
    int layWidth = availWidth - 2 * horizontalPadding;
    // Example with y=0, spacing 4 and children 20 and 30 high: they sit at 4 and 28, and the
    // height becomes 62, trailing spacing included.
    int layComputeHmax = height - verticalSpacing;
    int layX = x + horizontalPadding;
    int layY = y + verticalSpacing;
    // update heights and vertical margins
    int clen = cells.length;
    int len = target.childCount();
    for( int i = 0; i < len; i++ ) {
      UIElement item = target.childAt( i );
      if( item.hidden ) {
        continue;
      }
      if( item instanceof CompositeComponent ) {
        ( ( CompositeComponent )item ).layout = cells[ i % clen ];
      }
      item.layout( 1, layWidth, 0, layComputeHmax );
      // collapsed elements (height 0) take no space
      if( item.height <= 0 ) {
        continue;
      }
      item.setPosition( layX, layY );
      // advance to start of next item
      layY = layY + item.height + verticalSpacing;
    }
    target.x = x;
    target.y = y;
    target.width = availWidth;
    // make as high as maximum needed space
    target.height = layY - y;
  }
}
