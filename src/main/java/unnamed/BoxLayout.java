/*
 * Lays out a container's children side by side in one row of cells, one cell per child.
 * layoutCells measures each cell into an array of (offset, size) pairs: type 0 takes the child's
 * measured width, 1 fills what is left, 2 is a fixed width and 3 a percentage. computeSizes then
 * fills in the offsets, and positionChildren lays out each visible child again at its cell width
 * and places it. positionChildren also sets the container's location, width and height, so
 * layoutCells must run before the container is drawn.
 */
package unnamed;

public class BoxLayout extends ComponentLayout {

    public final int margin;
    public final int spacing;
    public final LayoutCell[] children;

    public BoxLayout(int gap, int padding, LayoutCell cells[]) {
        children = cells;
        spacing = gap;
        margin = padding;
    }

    public void layoutCells(ComponentContainer container, int x, int y, int widthMode, int width, int heightMode, int height) {
        // The container must hold exactly one component per cell. Otherwise an
        // IllegalArgumentException is thrown before anything is changed.
        if (container.size() != children.length)
            throw new IllegalArgumentException();
        // A hidden container collapses to zero size and none of its children are measured or
        // moved.
        if (container.hidden) {
            container.height = 0;
            container.width = 0;
            return;
        }
        int cellCount = children.length;
        // Each cell owns two ints: the even index holds its offset and the odd index its size.
        // That is why slot starts at 1 and advances by 2.
        int[] sizes = new int[cellCount << 1];
        // Reserves one spacing gap before, between and after the cells. For example, width 100
        // with 3 cells and spacing 5 gives 100 - 4*5 = 80.
        int availWidth = ((width - (cellCount + 1) * spacing));
        int remaining = availWidth;
        int fillSlot = -1;
        int index = 0;
        int slot = 1;
        while (index < cellCount) {
            LayoutCell cell;
            switch ((cell = children[index]).type) {
                default:
                    break;

                case 0:
                    UiComponent component;
                    if ((component = container.get(index)) != null && !component.hidden) {
                        // The child is measured against the whole available width. A missing or
                        // hidden child makes its cell zero wide.
                        component.layout(0, availWidth, heightMode, height);
                        sizes[slot] = component.width;
                    } else {
                        sizes[slot] = 0;
                    }
                    break;

                case 2:
                    sizes[slot] = cell.value;
                    break;

                case 3:
                    // Integer percentage of the available width, truncated. For example, 25 of 80
                    // gives 20.
                    sizes[slot] =((availWidth) * cell.value) / 100;
                    break;

                case 1:
                    // If several cells have type 1, only the last one keeps fillSlot and receives
                    // the leftover space; the others stay zero wide.
                    fillSlot = slot;
                    sizes[slot] = 0;
                    break;
            }
            remaining -= sizes[slot];
            index++;
            slot += 2;
        }
        // the filling cell takes the space the other cells leave
        if (fillSlot != -1)
            sizes[fillSlot] = Math.max(0, remaining);
        // With a fill cell the row already spans the width, so the cells are packed from the left
        // (mode 0) whatever widthMode asks for.
        computeSizes(sizes, fillSlot != -1 ? 0 : widthMode, width);
        positionChildren(container, sizes, x, y, height, width, margin);
    }

    // sizes holds (offset, size) pairs; the offsets are filled in here
    public final void computeSizes(int sizes[], int mode, int width) {
        // Packs the cells from the left. For example, spacing 5 and sizes 10 and 20 give offsets 5
        // and 20.
        if (mode == 0) {
            int slot = 0;
            int offset = spacing;
            int count = children.length;
            for (int index = 0; index < count; index++) {
                sizes[slot++] = offset;
                offset += sizes[slot++] + spacing;
            }


        } else {
            // cells fall into a left, centre or right group by their flags; a group never goes back to an earlier one
            int lastInGroup[] = new int[3];
            lastInGroup[2] = -1;
            lastInGroup[1] = -1;
            lastInGroup[0] = -1;
            int groupWidth[] = new int[3];
            LayoutCell cell;
            // mode is reused here as the current group index: 0 is left, 1 is centre and 2 is
            // right.
            int index = (mode = 0);
            for (int count = children.length; index < count; index++) {
                int flags;
                // A cell with flag 4 stays in the current group. Otherwise flag 1 moves it to at
                // least the centre group, and no flag 1 moves it to the right group.
                if (((flags = (cell = children[index]).flags) & 4) == 0) {
                    if ((flags & 1) != 0) {
                        if (mode < 1)
                            mode = 1;
                    } else if (mode < 2)
                        mode = 2;
                }
                lastInGroup[mode] = index;
                // Each group's width counts every cell's size plus one spacing.
                groupWidth[mode] += sizes[(index << 1) + 1] + spacing;
            }

            int cellIndex = 0;
            int slot = 0;
            int offset = spacing;
            int lastLeft = lastInGroup[0];
            for (; cellIndex <= lastLeft; cellIndex++) {
                sizes[slot++] = offset;
                offset += sizes[slot++] + spacing;
            }


            // Drops the trailing spacing from the left group so the centring below uses the left
            // group's true extent.
            if (groupWidth[0] > 0)
                groupWidth[0] -= spacing;
            // For example, width 200 with group widths 30, 60 and 40 gives (200 + 30 - 60 - 40) /
            // 2 = 65 as the centre group's start.
            int centreOffset = (((width + groupWidth[0]) - groupWidth[1]) - groupWidth[2]) / 2;
            int lastCentre = lastInGroup[1];
            for (; cellIndex <= lastCentre; cellIndex++) {
                sizes[slot++] = centreOffset;
                centreOffset += sizes[slot++] + spacing;
            }


            // The right group starts so that its width, spacing included, ends at width. For
            // example, 200 - 40 = 160.
            int rightOffset = width - groupWidth[2];
            int lastRight = lastInGroup[2];
            for (; cellIndex <= lastRight; cellIndex++) {
                sizes[slot++] = rightOffset;
                rightOffset += sizes[slot++] + spacing;
            }


        }
    }

    /**
     * x and y become the container's location, while the children are placed at cell offsets taken
     * from sizes. The padding sets the minimum height and the vertical inset.
     */
    public final void positionChildren(ComponentContainer container, int sizes[], int x, int y, int height, int width, int padding) {
        container.locX = x;
        container.locY = y;
        int childCount;
        // An empty container still takes its location but gets zero size.
        if ((childCount = container.size()) == 0) {
            container.height = 0;
            container.width = 0;
            return;
        }
        int cellCount = children.length;
        int maxHeight = padding;
        for (int index = 0; index < cellCount; index++) {
            UiComponent component;
            if ((component = container.get(index)) != null && !component.hidden) {

                // Second layout pass at the final cell width. Cells of type 0 keep the first
                // argument 0 used when they were measured, and the other types pass 1.
                component.layout(children[index].type != 0 ? 1 : 0, sizes[(index << 1) + 1], 0, height);
                // Row height is the tallest visible child plus the padding once, and never less
                // than the padding.
                maxHeight = Math.max(maxHeight, component.height + padding);
            }
        }

        container.width = width;
        container.height = maxHeight;
        for (int index = 0; index < cellCount; index++) {
            UiComponent component;
            if ((component = container.get(index)) != null && !component.hidden) {
                int flags = children[index].flags;
                int cellX = sizes[index << 1];
                int cellWidth = sizes[(index << 1) + 1];
                // Horizontally, flag 4 places the child at the left of its cell, flag 8 at the
                // right, and neither centres it. For example, cell at 10, 50 wide, with a 20-wide
                // child gives 25. Vertically, 0x10 places the child at the padding, 0x20 at the
                // bottom less the padding, and neither centres it in the row height.
                component.setLocation((flags & 4) == 0 ? (flags & 8) == 0 ? cellX + ((cellWidth - component.width)) / 2 : cellX + cellWidth - component.width : cellX, (flags & 0x10) != 0 ? padding : (flags & 0x20) == 0 ? ((maxHeight - component.height)) / 2 : ((-padding + maxHeight) - component.height));

            }
        }

    }
}
