/*
 * A buffer that backs a form and holds at most one pending nested group at a time. FormScreen
 * reaches it through the static access methods.
 */
package unnamed;

public final class FormScreen$1 extends Buffer {
   private Buffer group;

   private FormScreen$1(FormScreen form, Source source) {
      // The form argument is not kept; only the source is passed to the buffer.
      super(source);
   }

   // Collects elements into a nested buffer, created on first use
   private Element addToGroup(Element container) {
      if(this.group == null) {
         this.group = new Buffer();
      }

      this.group.add(container);
      return container;
   }

   // Appends the pending group to this buffer and starts a new one
   private Buffer closeGroup() {
      // Returns null when no group is pending, for example when closeGroup is called twice in a
      // row.
      Buffer closed = null;
      if(this.group != null) {
         closed = (Buffer)add(this.group);
         this.group = null;
      }

      return closed;
   }

   public FormScreen$1(FormScreen form, Source source, FormScreen$2 unused) {
      this(form, source);
   }

   /**
    * Static bridges that let FormScreen call the private group methods.
    */
   public static Element accessAddToGroup(FormScreen$1 target, Element element) {
      return target.addToGroup(element);
   }

   public static Buffer accessCloseGroup(FormScreen$1 target) {
      return target.closeGroup();
   }
}
