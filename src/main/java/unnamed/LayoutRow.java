package unnamed;

import java.util.Vector;

// Layout Row component that contains its layout items (in order)
public final class LayoutRow extends Component {
   public int index;
   public String label;
   public Vector items;
   public LayoutRow(Component parentComponent, int rowIndex, String rowLabel) {
      super(null, true);
      index = rowIndex;
      label = rowLabel;
      items = new Vector();
      this.parent = parentComponent;
   }
   // grows the row's bounds so that they enclose the new item
   public final void addItem(int top, int h, LayoutBox box) {
      // The first item sets the bounds outright, so the empty row's starting x, y, width and
      // height never take part in the union.
      if(items.size() == 0) {
         x = box.left;
         width = box.span;
         y = top;
         height = h;
      }else {
         // Union of the old bounds and the item's box. For example, x=10, width=20 plus left=25,
         // span=15 gives x=10, width=30.
         int sx1 = Math.min(x, box.left);
         int sx2 = Math.max(x + width, box.left + box.span);
         x = sx1;
         width = sx2 - sx1;
         int sy1 = Math.min(y, top);
         int sy2 = Math.max(y + height, top + h);
         y = sy1;
         height = sy2-sy1;
      }
      items.addElement(box);
      box.parent = this;
   }
   public final void applyLayout(final Graphics2 g, int dx, int dy) {}
}
