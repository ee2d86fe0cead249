/*
 * Doubly linked node pairing a row's widget with its data item; ItemListView chains its visible
 * rows through next and prev.
 */
package unnamed;

public final class ListNode {

    public ListNode next;
    public ListNode prev;
    public UIElement widget;
    public Object item; // Data object shown by this row

    public ListNode(UIElement widget, Object item) {
        this.widget = widget;
        this.item = item;
        this.next = this.prev = null;
    }
}
