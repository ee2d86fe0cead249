/*
 * Arranges a container's children in a single horizontal row, one child per LayoutCell, with
 * spacing around and between the cells. layoutCells first finds each cell's width: the child's own
 * width, a percentage of the available width, a fixed value, or the leftover width for a variable
 * cell. computeSizes then turns those widths into x positions, either packed from the left or
 * grouped into left, centre and right runs. placeChildren lays out each visible child at its cell
 * width, sizes the container, and aligns each child inside its cell. A shared array of
 * position/width pairs carries the results from one step to the next.
 */
package unnamed;

// Lays out one child per cell in a single row; a variable cell takes the remaining width.
public class WeightedLayout extends Layout {
   public final LayoutCell[] cells;
   public final int padding;
   public final int spacing;
   public WeightedLayout(final int spacing, final int padding, final LayoutCell[] cells) {
      super();
      this.cells = cells;
      this.spacing = spacing;
      this.padding = padding;
   }
   public void layoutCells(final CompositeComponent cont, final int x, final int y, final int widthMode, final int width, final int heightMode, final int height) {
      final int nrCells = this.cells.length;
      // The container must have exactly one child per cell. A hidden container collapses to zero
      // size and nothing inside it is laid out.
      if(cont.childCount() != nrCells) throw new IllegalArgumentException();
      if(cont.hidden) {
         cont.height = (cont.width = 0);
         return;
      }
      // This is the width left after one spacing gap before, between and after the cells; for
      // example, width 100 with spacing 4 and 3 cells gives 100 − 16 = 84.
      final int availWidth = width - spacing * (nrCells + 1);
      int freeWidth = availWidth;
      int varIdx = -1;
      // Holds a (position, width) pair per cell: widths go in the odd slots j = 2i+1, and
      // computeSizes fills the even position slots later.
      final int[] sizes = new int[2 * nrCells];
      int i = 0, j = 1;
      while(i < nrCells) {
         final LayoutCell lc = cells[i];
         switch(lc.type) {
         // Type 0 lets a visible child measure itself in mode 0 against the full available width,
         // then takes its resulting width. A missing or hidden child takes zero.
         case 0: {
            final UIElement comp;
            if((comp = cont.childAt(i)) != null && !comp.hidden) {
               comp.layout(0, availWidth, heightMode, height);
               sizes[j] = comp.width;
               break;
            }
            sizes[j] = 0;
            break;
         }
         case 3: {
            // A percentage of the available width, truncated; for example, value 50 of 84 gives
            // 42.
            sizes[j] = availWidth * lc.value / 100;
            break;
         }
         case 1: {
            // If several cells are type 1, only the last one recorded here receives the leftover
            // width; the others stay at zero.
            varIdx = j;
            sizes[j] = 0;
            break;
         }
         case 2: {
            sizes[j] = lc.value;
            break;
         }
         }
         freeWidth -= sizes[j];
         i++;
         j += 2;
      }
      // The variable cell takes whatever width remains, clamped at zero. In that case positions
      // are always packed from the left, whatever widthMode says.
      if(varIdx != -1) {
         sizes[varIdx] = Math.max(0, freeWidth);
         computeSizes(sizes, 0, width);
      }else {
         computeSizes(sizes, widthMode, width);
      }
      placeChildren(cont, sizes, x, y, widthMode, width, heightMode, height, this.spacing, this.padding);
   }
   // sizes holds (position, width) pairs; fills in the positions
   public final void computeSizes(final int[] sizes, final int mode, final int width) {
      // Mode 0 packs the cells from the left: the first starts at spacing, and each next one
      // starts after the previous width plus spacing. For example, spacing 4 with widths 10 and 20
      // gives positions 4 and 18.
      if(mode == 0) {
         int cellIdx = 0;
         int pos = spacing;
         for(int i = 0, nrCells = cells.length; i < nrCells; i++) {
            sizes[cellIdx++] = pos;
            pos += spacing + sizes[cellIdx++];
         }
      }else {
         // Otherwise the cells are grouped in order into left (0), centre (1) and right (2) runs.
         // alignIdx holds the last cell index of each run, and alignTotal holds its width with one
         // spacing added per cell.
         final int[] alignIdx = { -1, -1, -1 };
         final int[] alignTotal = new int[3];
         int curAlign = 0;
         for(int j = 0, nrCells = cells.length; j < nrCells; ++j) {
            final LayoutCell lc = cells[j];
            final int align = lc.flags;
            // Flag 0x4 keeps the current run, 0x1 moves to at least the centre run, and anything
            // else moves to the right run. A run never moves back, so a 0x4 cell that follows a
            // centre cell stays in the centre run.
            if((align & 0x4) == 0x0) {
               if((align & 0x1) != 0x0) {
                  if(curAlign < 1) curAlign = 1;
               }else if(curAlign < 2) {
                  curAlign = 2;
               }
            }
            alignIdx[curAlign] = j;
            alignTotal[curAlign] += sizes[j * 2 + 1] + spacing;
         }
         int slot = 0;
         int x = spacing;
         int j = 0;
         // An empty run keeps its index at -1, so its loop runs zero times and j carries on to the
         // next run.
         while(j <= alignIdx[0]) {
            sizes[slot++] = x;
            x += spacing + sizes[slot++];
            ++j;
         }
         // The centre run starts halfway between the end of the left run and the start of the
         // right run. For example, width 100, a left total of 24 trimmed to 20, a centre total of
         // 30 and no right run give (20 + 100 − 30 − 0) / 2 = 45.
         if(alignTotal[0] > 0) alignTotal[0] -= spacing;
         int xl = (alignTotal[0] + width - alignTotal[1] - alignTotal[2]) / 2;
         final int lastCentre = alignIdx[1];
         while(j <= lastCentre) {
            sizes[slot++] = xl;
            xl += spacing + sizes[slot++];
            ++j;
         }
         // The right run starts at width minus its total, and since that total includes one
         // spacing per cell, one spacing is left after the last cell.
         int xr = width - alignTotal[2];
         final int lastRight = alignIdx[2];
         while(j <= lastRight) {
            sizes[slot++] = xr;
            xr += spacing + sizes[slot++];
            ++j;
         }
      }
   }
   public final void placeChildren(final CompositeComponent cont, final int[] sizes, final int x, final int y, final int widthMode, final int width, final int heightMode, final int height, final int spacing, final int padding) {
      cont.x = x;
      cont.y = y;
      // A container with no children is set to zero size after it is positioned.
      if(cont.childCount() == 0) {
         cont.height = (cont.width = 0);
         return;
      }
      // maxHeight starts at padding and grows to each child's height plus padding. maxWidth is the
      // right end of the furthest visible cell plus one spacing.
      int maxHeight = padding;
      int maxWidth = spacing;
      for(int i = 0, nrCells = cells.length; i < nrCells; ++i) {
         final UIElement comp;
         if((comp = cont.childAt(i)) != null && !comp.hidden) {
            final int cellWidth = sizes[i * 2 + 1];
            // Type 0 cells are laid out in mode 0 and all other cells in mode 1 at their cell
            // width; every child gets the parent's height with height mode 0.
            comp.layout((cells[i].type == 0) ? 0 : 1, cellWidth, 0, height);
            maxHeight = Math.max(maxHeight, comp.height + padding);
            maxWidth = Math.max(maxWidth, sizes[i * 2] + cellWidth + spacing);
         }
      }
      // Mode 1 takes the given width or height as it is; any other mode shrinks the container to
      // the measured extent.
      cont.width = ((widthMode == 1) ? width : maxWidth);
      cont.height = ((heightMode == 1) ? height : maxHeight);
      for(int j = 0, nrCells = cells.length; j < nrCells; ++j) {
         final UIElement comp;
         if((comp = cont.childAt(j)) != null && !comp.hidden) {
            final LayoutCell lc = cells[j];
            final int flags = lc.flags;
            final int pos = sizes[j * 2];
            final int dim = sizes[j * 2 + 1];
            // Horizontally, 0x4 aligns the child left in its cell, 0x8 aligns it right, and
            // otherwise it is centred. For example, a child 20 wide in a cell 30 wide at position
            // 4 is placed at 4 + 5 = 9.
            final int offs = ((flags & 0x4) != 0x0) ? pos : (((flags & 0x8) != 0x0) ? (pos + dim - comp.width) : (pos + (dim - comp.width) / 2));
            // Vertically, 0x10 puts the child at padding, 0x20 puts it at maxHeight − padding −
            // its height, and otherwise it is centred in maxHeight. These offsets use maxHeight
            // even when height mode 1 set the container's height.
            final int top = (((flags & 0x10) != 0x0) ? padding : (((flags & 0x20) != 0x0) ? (-padding + maxHeight - comp.height) : ((maxHeight - comp.height) / 2)));
            comp.setPosition(offs, top);
         }
      }
   }
}
