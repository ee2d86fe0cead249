package unnamed;

/**
 * Specialized layout for content sections.
 */
public final class TableLayout extends FlexLayout
{

    /**
     * Ctor.
     */
    public TableLayout(final int gap, final int padding, final LayoutCell[] constraints)
    {
        super(gap, padding, constraints);

    }

    /**
     * {@inheritDoc}
     */
    public void layoutCells(CompositeComponent comp, int left, int top, int widthMode, int availWidth, int heightMode, int height)
    {
        // A hidden component collapses to zero size, and its children are not laid out.
        if (comp.hidden)
        {
            comp.width = comp.height = 0;
            return;
        }
        // There are two slots per constraint. Column widths go in the odd slots (b = 1, 3, 5,
        // ...), and the even slots stay 0 here.
        final int[] reqWidths = new int[constraints.length * 2];
        // This is the width left after one gap before, between and after columns. Example: 240
        // wide, gap 2, 3 columns gives 240 - 8 = 232.
        int innerWidth = availWidth - gap * (constraints.length + 1);
        int remaining = innerWidth;
        int fillSlot = -1;

        // Compute the proposed sizes for the contents on this row
        for (int column = 0, i = constraints.length, b = 1; column < i; b += 2, ++column)
        {
            final LayoutCell cDesc = constraints[column];
            switch (cDesc.type)
            {
            // The column width is the widest visible cell at this index among child rows without
            // a layout of their own.
            case 0:
                int colminwidth = 0;
                for (int row = 0, k = comp.childCount(); row < k; ++row)
                {
                    final UIElement child = comp.childAt(row);
                    if (child == null || child.hidden) continue;
                    if (child instanceof CompositeComponent)
                    {
                        final CompositeComponent rowComponent = (CompositeComponent) child;
                        if (rowComponent.layout == null)
                        {
                            final UIElement cell = rowComponent.childAt(column);
                            if (cell != null && !cell.hidden)
                            {
                                cell.layout(0, availWidth, heightMode, height);
                                colminwidth = Math.max(colminwidth, cell.width);
                            }
                        }
                    }
                }
                reqWidths[b] = colminwidth;
                break;
            case 1:
            {
                // This column takes whatever width is left. If several columns have kind 1, only
                // the last one seen gets it.
                fillSlot = b;
                reqWidths[b] = 0; // Fixups later...
                break;
            }
            case 2:
                reqWidths[b] = cDesc.value;
                break;
            case 3:
                // This is a percentage of innerWidth with integer division. Example: 25 of 232 gives
                // 58.
                reqWidths[b] = innerWidth * cDesc.value / 100;
                break;
            }
            remaining -= reqWidths[b]; // Track regardless
        }
        if (fillSlot != -1)
        {
            // The remainder is clamped at 0 when fixed columns overrun the row. In this case
            // computeSizes gets mode 0, whatever widthMode is.
            reqWidths[fillSlot] = Math.max(0, remaining);
            computeSizes(reqWidths, 0, availWidth);
        }
        else
        {
            computeSizes(reqWidths, widthMode, availWidth);
        }

        // Vertical layout and sizing
        int rowY = top + padding;
        int rowX = left + gap;
        for (int row = 0, rows = comp.childCount(); row < rows; ++row)
        {
            final UIElement child = comp.childAt(row);
            if (child == null || child.hidden) continue;
            if (child instanceof CompositeComponent)
            {
                final CompositeComponent rowComponent = (CompositeComponent) child;
                if (rowComponent.layout == null)
                {
                    super.placeChildren(rowComponent, reqWidths, left, rowY, widthMode, availWidth, 0, height, gap, 0);
                }
                else
                {
                    // Rows with a layout of their own, and non-composite children, span the full width minus
                    // one gap on each side.
                    child.layout(1, availWidth - gap * 2, 0, height);
                    child.setPosition(rowX, rowY);
                }
            }
            else
            {
                child.layout(1, availWidth - gap * 2, 0, height);
                child.setPosition(rowX, rowY);
            }
            rowY += child.height + padding;
        }
        comp.width = availWidth;
        // With heightMode 0 the height is the final running offset less top; otherwise it is the given one.
        comp.height = heightMode == 0 ? rowY - top : height;
    }
}
