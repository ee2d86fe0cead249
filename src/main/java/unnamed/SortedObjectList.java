package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 Implements a collection where the items are kept in sorted order
 by a binary search algorithm. The collection defines a strict order, meaning
 that no two equally sorted objects may be present.
 */
public class SortedObjectList
{
  ///////////////////////////////////////////////////////////////////////////
  // Instance Variables
  ///////////////////////////////////////////////////////////////////////////
  
  private Vector items = new Vector();
  private ContactOrder comparator;
  
  public SortedObjectList(final ContactOrder comparator)
  {
    this.comparator = comparator;
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Collection methods
  ///////////////////////////////////////////////////////////////////////////
  
  public final int size() {
    return items.size();
  }
  
  public final Object get(int index) {
    return items.elementAt(index);
  }
  
  public final void clear() {
    items.removeAllElements();
  }
  
  /**
   Adds an object to this collection following strict ordering rules.
   
   @param  object  the object to insert
   */
  public final void add(Object object)
  {
    if (object == null) throw new NullPointerException();
    
    // low and high are exclusive bounds, starting at -1 and size, so high ends as the insertion
    // index.
    int compare,
      low = -1,
      high = items.size(),
      pivot;
    
    Object pivotItem;
    
    while (high - low > 1) {
      pivot = (low+high)/2;
      pivotItem = items.elementAt(pivot);
      compare = comparator.compare(pivotItem, object);
      
      // If not found yet dive again
      if (compare < 0) {
        low = pivot;
      } else if (compare == 0) {
        // Match may not be precise because of transient objects.
        if (findMatch(object, pivot) == -1) {
          items.setElementAt(object, pivot);
          return;
        } else {
          // Already exists!
          AppLog.warn("Cannot add the same object more than once: " + object);
          return;
        }
      } else {
        high = pivot;
      }
      // If not found yet loop again
    }
    
    // Add object if still missing
    if (high == items.size()) {
      items.addElement(object);
    } else {
      // Example: items A, C, with B between them, leaves high at 1 and inserts B before C.
      items.insertElementAt(object, high);
    }
  }
  
  /**
   Removes an object from this collection.
   
   @param  object  the object to remove
   */
  public final void remove(Object object) {
    int index = indexOf(object);
    if (index != -1) {
      items.removeElementAt(index);
    }
  }
  
  /**
   Locates an object in this collection (returns the first match).
   
   @param  object  the object to find
   @return the index of the object or -1 if not found in collection
   */
  public final int indexOf(Object object)
  {
    // A null object throws here, even when the list is empty.
    if (object == null) throw new NullPointerException();
    
    int compare,
      low = -1,
      high = items.size(),
      pivot;
    
    Object pivotItem;
    
    while (high - low > 1) {
      pivot = (low+high)/2;
      pivotItem = get(pivot);
      compare = comparator.compare(pivotItem, object);
      
      // If not found yet dive again
      if (compare < 0) {
        low = pivot;
      } else if (compare == 0) {
        // Match may not be precise because of transient objects.
        return findMatch(object, pivot);
      } else {
        high = pivot;
      }
    }
    
    // If still not found, return -1
    return -1;
  }
  
  /**
   Locate exact match among neighboring items (which may only differ by
   transient properties calculated on the device, like group coloring).
   */
  private int findMatch(Object object, int index)
  {
    // Try same index first
    Object pivotItem = get(index);
    if (0==comparator.compare(pivotItem, object)) {
      return index;
    }
    
    // Try the previous item
    int previous = index - 1;
    // Only one earlier item is checked; equal items further back are not found.
    if (previous >= 0) {
      Object item = get(previous);
      if (0==comparator.compare(item, object)) {
        return previous;
      }
    }
    
    // Try going forwards one-by-one
    for (int i = index;;) {
      ++i;
      if (i < items.size()) {
        Object item = get(i);
        if (0==comparator.compare(item, object)) {
          // This second compare repeats the first one and is always true.
          if (0==comparator.compare(item, object)) {
            return i;
          }
        } else {
          break;
        }
      } else {
        break;
      }
    }
    
    // If still not found, return -1
    return -1;
  }
  
  /**
   Returns an unsorted snapshot of the collection contents.
   */
  public final Enumeration elements() {
    // Live enumeration over the backing Vector, in sorted order; changes made while enumerating
    // affect it.
    return items.elements();
  }
}
