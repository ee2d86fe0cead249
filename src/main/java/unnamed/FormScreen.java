/*
 * Builds a form whose content is a panel holding one buffer delegate. add appends elements
 * straight to that buffer. addToGroup collects elements into a pending nested buffer, and
 * closeGroup appends that buffer as one unit.
 */
package unnamed;

public class FormScreen extends SplitPanel {
   private Panel panel;
   private final FormScreen$1 delegate;

   public FormScreen(Element title, Source source) {
      super("form", true, title, null);
      this.delegate = new FormScreen$1(this, source, null);
      this.panel = new Panel();
      this.panel.add(this.delegate);
      this.setContent(this.panel);
   }

   public final void clear() {
      // Resets only the delegate's count field.
      this.delegate.count = 0;
   }

   public final Element add(Element element) {
      this.delegate.add(element);
      return element;
   }

   public final Element addToGroup(Element container) {
      return FormScreen$1.accessAddToGroup(this.delegate, container);
   }

   public final Buffer closeGroup() {
      return FormScreen$1.accessCloseGroup(this.delegate);
   }
}
