package unnamed;

import java.util.Vector;

/**
 * A component that holds an ordered list of child components, lays them
 * out with a layout and keeps track of the focused child.
 */
public class ComponentContainer
extends UiComponent
{
  /** Children of the current object. */
  private Vector children = new Vector();

  /** Responsible for laying out components during resizing. */
  public ComponentLayout layout;
  
  /**
   * Set by updateSelected(true); while set, focus stays on this container and getFocusTarget
   * returns null.
   */
  private boolean locked;
  /**
   * An exclusive container takes focus as one unit and does not pass it to its children.
   */
  public boolean exclusive;
  
  private UiComponent focused;

  public ComponentContainer()
  {
    this(true);
  }
  
  public ComponentContainer(boolean allowFocus)
  {
    this(null, allowFocus, null);
  }
  
  public ComponentContainer(ComponentLayout layout) {
    this(null, true, layout);
  }
  
  public ComponentContainer(String name, boolean allowFocus, ComponentLayout layout) {
    super(name, allowFocus);
    this.layout = layout;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Collection
  ///////////////////////////////////////////////////////////////////////////

  public final int size() {
    return children.size();
  }
  
  public final UiComponent get(int index) {
    return (UiComponent)children.elementAt(index);
  }

  public final synchronized void removeAt(int index)
  {
    remove((UiComponent)children.elementAt(index));
  }
  
  public final synchronized void clear()
  {
    // Removes through remove(), so each child's parent link is cleared and focus is reset.
    while (children.size()>0) {
      removeAt(0);
    }
    focused = null;
  }

  public final synchronized void remove(UiComponent child)
  {
    // Focus is dropped when the removed child or any part of its subtree holds it.
    if (focused!=null) {
      if (focused == child || focused.hasAncestor(child)) {
        focused = null;
      }
    }
    if (children.removeElement(child)) {
      child.setParent((UiComponent)null);
    }
  }
  
  public final int indexOfChild(UiComponent child) {
    return children.indexOf(child);
  }

  public final synchronized UiComponent add(UiComponent component)
  {
    // Null children are kept in the list but get no parent; paintContent and getFocusTarget skip
    // them.
    children.addElement(component);
    if (component != null) {
      component.setParent(this);
    }
    return component;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Collection (convenience methods)
  ///////////////////////////////////////////////////////////////////////////
  
  public final synchronized ComponentContainer addAll(UiComponent[] components)
  {
    for (UiComponent component : components) { add(component); }
    return this;
  }
  
  public final synchronized ComponentContainer addGroup(UiComponent[] components) {
    // Wraps the components in a new focusable container that uses no layout.
    ComponentContainer group = new ComponentContainer();
    group.addAll(components);
    add(group);
    return group;
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Layout
  ///////////////////////////////////////////////////////////////////////////
  
  /**
   * Positions this container's children within the given bounds
   * using the layout.
   */
  public final synchronized void setBounds(int x, int y, int w, int h)
  {
    // Throws when layout is null; only the constructors that take a ComponentLayout set it.
    layout.layoutCells(this, 0, 0, x, y, w, h);
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Drawing
  ///////////////////////////////////////////////////////////////////////////

  /** Renders all drawable children of the object. */
  public final synchronized void paintContent(Painter painter)
  {
    for (int i = 0, size = children.size(); i<size; ++i) {
      UiComponent child = (UiComponent)children.elementAt(i);
      if (child!=null)
        child.paint2(painter); // paint the item
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Focus management
  ///////////////////////////////////////////////////////////////////////////

  /** Although this object is selected, its subtree may be not. */
  public final void setSelected(boolean allocated)
  {
    if (exclusive)
      updateSelected(allocated);
    else {
      super.setSelected(allocated);
      if (!allocated)
        focused = null;
    }
  }
  
  public boolean isVisibleAt(final int keyCode, final int gameAction)
  {
    // Do not have to go inside if not drawing or if not selected item
    if (hidden || focused==null)
      return false;
    return focused.isVisibleAt(keyCode, gameAction);
  }
  
  public final void onChildSelected(final UiComponent child)
  {
    // When the child was deselected, or this container is exclusive, focus is cleared rather than
    // kept.
    this.focused = (exclusive || !child.selected)? null : child; // set to null is a RESET (needed)
    this.locked = false;
  }

  /** Although this object is selected, its subtree may be not. */
  public final synchronized void updateSelected(boolean allocated)
  {
    // Drops focus and passes the new selection state to every child; null children are skipped.
    super.setSelected(allocated);
    locked = allocated;
    focused = null;
    for (int i = 0, size = children.size(); i<size; ++i) {
      UiComponent child = (UiComponent)children.elementAt(i);
      if (child!=null)
        child.updateSelected(allocated);
    }
  }
  
  public final synchronized void deselect()
  {
    super.deselect();
    for (int i = 0, size = children.size(); i<size; ++i) {
      UiComponent child = (UiComponent)children.elementAt(i);
      if (child!=null)
        child.deselect();
    }
  }
 
  /**
   * Finds the next component that can take focus in the given direction,
   * starting at the focused child.
   */
  public final synchronized UiComponent getFocusTarget(final boolean dirDown)
  {
    // Descend through children and notify caller where focused branch is
    // (although some may be ineligible so this will prune accordingly)
    int count = 0;
    
    if (locked) {
      return null;
    }
    if (exclusive) {
      return this;
    }
    count = children.size();
    
    // With no focus the search starts at the first or last child. With focus it starts at the
    // focused child itself, so that child is asked first.
    int index = (focused==null)? (dirDown? 0 : count-1) : children.indexOf(focused);
    int step = dirDown? 1 : -1;
    
    for (; index >= 0 && index < count; index += step) {
      UiComponent child = (UiComponent)children.elementAt(index);
      if (child!=null && child.isFocusable()) {
        UiComponent target = child.getFocusTarget(dirDown);
        if (target != null) {
          return target;
        }
      }
    }
    return null;
  }
  
  public final UiComponent getSelectedComponent()
  {
    // A locked container reports itself, so input goes to it and not to a child.
    if (locked) return this; // block everything on one item if needed
    if (focused!=null) return focused.getSelectedComponent();
    return selected? this : null;
  }
  
  public final UiComponent getSelectedItem()
  {
    if (locked) return this; // block everything on one item if needed
    if (focused!=null) return focused;
    return null;
  }
  
  public final void onFocus()
  {
    if (focused!=null) {
      focused.onFocus();
    }
  }
}
