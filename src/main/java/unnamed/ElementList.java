/*
 * Declares indexed read access to a collection of elements, plus a way to add a SearchableList
 * item.
 */
package unnamed;

public interface ElementList {
	public abstract int size();
	public abstract Object elementAt(final int index);
	public abstract void addItem(final SearchableList list);
}
