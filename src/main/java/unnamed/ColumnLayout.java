/*
 * Lays out rows stacked top to bottom, using shared column widths like a table. Each row that is a
 * container without its own layout manager contributes to the column widths and is placed cell by
 * cell with those widths. Any other row spans the full width less spacing on both sides. Rows are
 * separated by the margin, and hidden rows take no space.
 */
package unnamed;

public final class ColumnLayout extends BoxLayout {

    public ColumnLayout(int gap, int padding, LayoutCell cells[]) {
        super(gap, padding, cells);
    }

    public final void layoutCells(ComponentContainer container, int x, int y, int widthMode, int width, int heightMode, int height) {
        // Unlike the single-row layout, the number of rows is not checked against the number of
        // cells.
        if (container.hidden) {
            container.height = 0;
            container.width = 0;
            return;
        }
        int cellCount = children.length;
        int[] sizes = new int[cellCount << 1];
        int availWidth = ((width - (cellCount + 1) * super.spacing));
        int remaining = availWidth;
        int fillSlot = -1;
        int index = 0;
        int slot = 1;
        while (index < cellCount) {
            LayoutCell cell;
            switch ((cell = super.children[index]).type) {
                default:
                    break;

                case 0:
                    // rows without their own layout share the column widths
                    int colWidth = 0;
                    // A sized column is as wide as the widest visible cell at this index among the
                    // plain container rows. It stays 0 if there are none.
                    int rowCount = container.size();
                    for (int row = 0; row < rowCount; row++) {
                        UiComponent component;
                        ComponentContainer rowContainer;
                        UiComponent cellComponent;
                        if (!(component = container.get(row)).hidden && component instanceof ComponentContainer && (rowContainer = (ComponentContainer) component).layoutManager == null && !(cellComponent = rowContainer.get(index)).hidden) {
                            cellComponent.layout(0, width, heightMode, height);
                            colWidth = Math.max(colWidth, cellComponent.width);
                        }
                    }

                    sizes[slot] = colWidth;
                    break;

                case 2:
                    sizes[slot] = cell.value;
                    break;

                case 3:
                    sizes[slot] =((availWidth) * cell.value) / 100;
                    break;

                case 1:
                    fillSlot = slot;
                    sizes[slot] = 0;
                    break;
            }
            remaining -= sizes[slot];
            index++;
            slot += 2;
        }
        if (fillSlot != -1)
            sizes[fillSlot] = Math.max(0, remaining);
        // Offsets are computed as in the single-row layout, and every plain row then reuses the
        // same sizes array.
        computeSizes(sizes, fillSlot != -1 ? 0 : widthMode, width);
        // The first row starts one margin below y. Rows that are not plain containers are indented
        // by one spacing.
        int rowY = y + super.margin;
        int rowX = x + super.spacing;
        int childCount = container.size();
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            UiComponent child;
            if (!(child = container.get(childIndex)).hidden) {
                if (child instanceof ComponentContainer && ((ComponentContainer) child).layoutManager == null)
                    super.positionChildren((ComponentContainer) child, sizes, x, rowY, height, width, 0);
                else {
                    // Other rows are laid out at the full width less spacing on each side.
                    child.layout(1, width - 2 * super.spacing, 0, height);
                    child.setLocation(rowX, rowY);
                }
                // Each visible row advances by its height plus one margin.
                rowY += child.height + super.margin;
            }
        }

        container.width = width;
        // A non-zero heightMode forces the given height. Otherwise the stacked height is used: for
        // example, y 0, margin 4 and rows of height 10 and 20 give 42.
        container.height = heightMode != 0 ? height : rowY - y;
    }
}
