/*
 * Builds a form whose content is a scroll container holding one body delegate laid out by the
 * given layout. addItem appends elements straight to the body, as one full-width row. addToRow
 * collects elements into a pending row, and endRow appends that row as one unit, its elements in
 * the layout's columns.
 */
package unnamed;

public class FormScreen extends SplitPanel {
   private ScrollContainer panel;
   private final FormBody delegate;

   public FormScreen(UIElement title, Layout layout) {
      super("form", true, title, null);
      this.delegate = new FormBody(this, layout);
      this.panel = new ScrollContainer();
      this.panel.setChild(this.delegate);
      this.setMiddle(this.panel);
   }

   public final void clear() {
      this.delegate.removeAllChildren();
   }

   public final UIElement addItem(UIElement element) {
      this.delegate.addChild(element);
      return element;
   }

   public final UIElement addToRow(UIElement container) {
      return FormBody.accessAddToGroup(this.delegate, container);
   }

   public final CompositeComponent endRow() {
      return FormBody.accessCloseGroup(this.delegate);
   }

   /**
    * The last element added to the body.
    */
   public final UIElement getLastChild() {
      return this.delegate.childAt(this.delegate.childCount() - 1);
   }
}
