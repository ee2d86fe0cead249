/*
 * Contract for editors that load an object, store edits back, refresh or cancel.
 */
package unnamed;

public interface Editable {
    public void load(final Object obj);
    public void store(Object obj);
    public void refresh();
    public void cancel();
}
