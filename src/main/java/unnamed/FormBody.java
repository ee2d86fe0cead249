/*
 * The body that backs a form and holds at most one pending row at a time. FormScreen reaches it
 * through the static access methods.
 */
package unnamed;

public final class FormBody extends CompositeComponent {
   private CompositeComponent group;

   FormBody(FormScreen form, Layout layout) {
      // The form argument is not kept; only the layout is passed to the body.
      super(layout);
   }

   // Collects elements into a pending row, created on first use
   private UIElement addToGroup(UIElement container) {
      if(this.group == null) {
         this.group = new CompositeComponent();
      }

      this.group.addChild(container);
      return container;
   }

   // Appends the pending row to this body and starts a new one
   private CompositeComponent closeGroup() {
      // Returns null when no row is pending, for example when closeGroup is called twice in a
      // row.
      CompositeComponent closed = null;
      if(this.group != null) {
         closed = (CompositeComponent)addChild(this.group);
         this.group = null;
      }

      return closed;
   }

   /**
    * Static bridges that let FormScreen call the private group methods.
    */
   public static UIElement accessAddToGroup(FormBody target, UIElement element) {
      return target.addToGroup(element);
   }

   public static CompositeComponent accessCloseGroup(FormBody target) {
      return target.closeGroup();
   }
}
