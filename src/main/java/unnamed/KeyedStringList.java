package unnamed;

import java.util.Vector;

/**
 * Keeps a collection of property stores and the keys identifying where each
 * store comes from. Each key is kept once and the order is preserved. Used to
 * support partial loading and hierarchy in style properties.
 */
public final class KeyedStringList
{
  /** The keyed values. */
  private Vector values = new Vector();

  /** The keys of values (parallel with the values collection). */
  private Vector keys = new Vector();

  ///////////////////////////////////////////////////////////////////////////
  // Construction
  ///////////////////////////////////////////////////////////////////////////

  public KeyedStringList() {
  }

  public KeyedStringList(String key) {
    add(key);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Modification
  ///////////////////////////////////////////////////////////////////////////

  /** Appends a new property source to this list. */
  public final void add(final String key)
  {
    // Null keys are ignored, and a second add of the same key keeps the first position.
    if (key!=null && !contains(key)) {
      keys.addElement(key);
      // A null value means the store is not loaded yet; lookup fills it in on first use.
      values.addElement(null); // initialize later (so no I/O now)
    }
  }

  /** Removes one or more property sources from this list. */
  public final void remove(final String key)
  {
    // Removes every match; i and size are stepped back so the next element is not skipped.
    for (int i = 0, size = keys.size(); i<size; ++i) {
      String current = (String)keys.elementAt(i);
      // A null key throws here.
      if (current.equals(key)) {
        keys.removeElementAt(i);
        values.removeElementAt(i);
        --i;
        --size;
      }
    }
  }

  /** Checks whether given key exists in the collection. */
  private boolean contains(final String key)
  {
    for (int i = 0, size = keys.size(); i<size; ++i) {
      String current = (String)keys.elementAt(i);
      if (current.equals(key))
        return true;
    }
    return false;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Access
  ///////////////////////////////////////////////////////////////////////////

  /** Searches the style property collection for a given key. */
  public final Object lookup(final String key)
  {
    // Return the topmost match
    Object value = null;
    // Walks from last to first, so a key added later overrides the same property from an earlier
    // one.
    for (int i = values.size() - 1; i >= 0; --i) {
      PropertyBag store = (PropertyBag)values.elementAt(i);
      if (store==null) { // load lazily
        String path = (String)keys.elementAt(i);
        // Loads only the stores reached before a match, so stores under a hit stay unloaded.
        store = Styles.getInstance().getStyle(path);
        values.setElementAt(store, i);
      }
      value = store.getValue(key);
      if (value != null)
        break;
    }
    return value;
  }
}
