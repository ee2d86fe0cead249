/*
 * Lays out a container's children in one horizontal row, with constraint i describing the cell for
 * child i. layoutCells measures each cell's width, and computeSizes turns those widths into x
 * offsets in the same int array. placeChildren then sizes each child to its cell, sizes the
 * container and aligns each child within its cell. gap is the horizontal space before, between and
 * after cells; padding is passed to placeChildren as the vertical spacing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FlexLayout extends Layout {
    public final LayoutCell[] constraints;
    public final int gap;
    public final int padding;

    public FlexLayout(int gap, int padding, LayoutCell[] constraints) {
        this.constraints = constraints;
        this.gap = gap;
        this.padding = padding;
    }

    public void layoutCells(CompositeComponent container, int x, int y, int widthMode, int width, int heightMode, int height) {
        if (container != null) {
            if (container.hidden) {
                container.height = 0;
                container.width = 0;
            } else {
                int cellCount = this.constraints.length;
                int childCount = container.childCount();
                // There is one gap before each cell plus one after the last, so width 100, gap 4
                // and three cells leave 100 - 4*4 = 84.
                int availableWidth = width - (cellCount + 1) * this.gap;
                // even slots hold cell offsets, odd slots cell widths
                int[] cells = new int[2 * cellCount];
                int remaining = availableWidth;
                int fillSlot = -1;
                int slotOffset = 1;

                UIElement child;
                for (int i = 0; i < cellCount; ++i) {
                    LayoutCell cons;
                    switch ((cons = this.constraints[i]).type) {
                        // Type 0 takes the child's natural width; a missing or hidden child gets
                        // 0.
                        case 0:
                            if (i < childCount && (child = container.childAt(i)) != null && !child.hidden) {
                                child.layout(0, availableWidth, heightMode, height);
                                cells[slotOffset] = child.width;
                            } else {
                                cells[slotOffset] = 0;
                            }
                            break;
                        // Type 1 fills whatever width is left. With several such cells only the
                        // last one receives the space and the others keep 0.
                        case 1:
                            fillSlot = slotOffset;
                            cells[slotOffset] = 0;
                            break;
                        // Type 2 is a fixed pixel width and type 3 a percentage of availableWidth;
                        // any other type leaves 0.
                        case 2:
                            cells[slotOffset] = cons.value;
                            break;
                        case 3:
                            cells[slotOffset] = availableWidth * cons.value / 100;
                    }

                    remaining -= cells[slotOffset];
                    slotOffset += 2;
                }

                // A fill cell absorbs the spare width, so cells are packed from the left whatever
                // widthMode is. Example: width 100, gap 4 and cells fixed 20, fill and 25% give
                // widths 20, 84-20-21 = 43 and 21, and offsets 4, 28 and 75; the last cell ends at
                // 96, leaving one gap.
                if (fillSlot != -1) {
                    cells[fillSlot] = Math.max(0, remaining);
                    this.computeSizes(cells, 0, width);
                } else {
                    this.computeSizes(cells, widthMode, width);
                }

                this.placeChildren(container, cells, x, y, widthMode, width, heightMode, height, this.gap, this.padding);
            }
        }
    }

    public final void computeSizes(int[] cells, int widthMode, int width) {
        if (widthMode == 0) {
            int slot = 0;
            int offset = this.gap;
            int count = this.constraints.length;

            for (int i = 0; i < count; ++i) {
                cells[slot++] = offset;
                offset += cells[slot++] + this.gap;
            }

        } else {
            // cells are split into a left, a centred and a right group
            int[] lastInGroup = new int[]{-1, -1, -1};
            int[] groupWidth = new int[3];
            int group = 0;
            int count = this.constraints.length;

            // A cell without flag 4 moves to the centre group if it has flag 1, otherwise to the
            // right group; a flag-4 cell stays in the current group. Groups never move backwards,
            // so each group is a contiguous run of cells, and the loop for an empty group runs
            // zero times.
            for (int i = 0; i < count; ++i) {
                LayoutCell cell;
                if (((cell = this.constraints[i]).flags & 4) == 0) {
                    if ((cell.flags & 1) != 0) {
                        if (group < 1) {
                            group = 1;
                        }
                    } else if (group < 2) {
                        group = 2;
                    }
                }

                lastInGroup[group] = i;
                groupWidth[group] += cells[i * 2 + 1] + this.gap;
            }

            int index = 0;
            int slot = 0;
            int offset = this.gap;

            for (int last = lastInGroup[0]; index <= last; ++index) {
                cells[slot++] = offset;
                offset += cells[slot++] + this.gap;
            }

            int leftWidth = groupWidth[0] > 0 ? groupWidth[0] - this.gap : groupWidth[0];
            // The centre run is centred in the width left over by the right group, shifted by half
            // the left group's width. Example: width 100, gap 4 and widths left 10, centre 20,
            // right 10 give group widths 14, 24 and 14, so centreOffset = (100 + 10 - 24 - 14) / 2
            // = 36.
            int centreOffset = (width + leftWidth - groupWidth[1] - groupWidth[2]) / 2;

            for (int last = lastInGroup[1]; index <= last; ++index) {
                cells[slot++] = centreOffset;
                centreOffset += cells[slot++] + this.gap;
            }

            // The right group ends one gap before the full width.
            int rightOffset = width - groupWidth[2];

            for (int last = lastInGroup[2]; index <= last; ++index) {
                cells[slot++] = rightOffset;
                rightOffset += cells[slot++] + this.gap;
            }

        }
    }

    public final void placeChildren(CompositeComponent container, int[] cells, int x, int y, int widthMode, int width, int heightMode, int height, int gapX, int gapY) {
        container.x = x;
        container.y = y;
        if (container.childCount() == 0) {
            container.height = 0;
            container.width = 0;
        } else {
            int cellCount = this.constraints.length;
            int childCount = container.childCount();
            int maxHeight = gapY;
            int maxWidth = gapX;
            if (cellCount != container.childCount()) {
                System.out.println("!!! DO NOT CORRESPOND To EACH OTHER !!!!");
            }

            UIElement child;
            for (int i = 0; i < cellCount; ++i) {
                if (i < childCount && (child = container.childAt(i)) != null && !child.hidden) {
                    int cellWidth = cells[i * 2 + 1];
                    // In a type-0 cell the child keeps its natural width (mode 0); other cells
                    // give it the cell width (mode 1). Height is always measured.
                    child.layout(this.constraints[i].type == 0 ? 0 : 1, cellWidth, 0, height);
                    maxHeight = Math.max(maxHeight, child.height + gapY);
                    maxWidth = Math.max(maxWidth, cells[i * 2] + cellWidth + gapX);
                }
            }

            // Mode 1 takes the given size. Otherwise the container fits its laid-out children plus
            // the trailing gap and padding.
            container.width = widthMode == 1 ? width : maxWidth;
            container.height = heightMode == 1 ? height : maxHeight;

            for (int i = 0; i < cellCount; ++i) {
                if (i < childCount && (child = container.childAt(i)) != null && !child.hidden) {
                    int flags = this.constraints[i].flags;
                    int cellX = cells[i * 2];
                    int cellWidth = cells[i * 2 + 1];
                    int align;
                    int childX;
                    // Flag 4 aligns the child left, flag 8 right, and anything else centres it
                    // within the cell. The same constant is passed to the child's setAlignment.
                    if ((flags & 4) != 0) {
                        align = Graphics.LEFT;
                        childX = cellX;
                    } else if ((flags & 8) != 0) {
                        align = Graphics.RIGHT;
                        childX = cellX + cellWidth - child.width;
                    } else {
                        align = Graphics.HCENTER;
                        childX = cellX + (cellWidth - child.width) / 2;
                    }

                    child.setAlignment(align);
                    // Flag 16 places the child padding below the top and flag 32 aligns it to the
                    // bottom less padding; otherwise it is centred within maxHeight.
                    int childY = (flags & 16) != 0 ? gapY : ((flags & 32) != 0 ? -gapY + maxHeight - child.height : (maxHeight - child.height) / 2);
                    child.setPosition(childX, childY);
                }
            }

        }
    }
}
