/*
 * Shows a filtered subset of an ItemProvider's collection, building row views only for a window
 * that fits the body. setModelFiltered copies matching elements into items. applyModel then
 * rebuilds the window from the former first row, reports empty, non-empty and selection to the
 * listener, and can restore the old selection. scrollTo grows visibleItems toward a target index,
 * and relayout positions the rows and trims overflow, so firstVisible..lastVisible follow
 * visibleItems. SearchableListBody paints and navigates through the static accessors. Filtering
 * needs setScreenId to find the Search and ClearFilter commands before setFilter.
 */
package unnamed;

import java.util.Vector;

public class SearchableList extends SplitPanel {
	private ItemProvider model;
	/**
	 * Filtered elements; selectedIndex, firstVisible and lastVisible are indices into this vector.
	 */
	private Vector items = new Vector();
	public ScreenCallback listener;
	/**
	 * -1 means no selection.
	 */
	private int selectedIndex = -1;
	/**
	 * Drag state for handleEvent: the time of the last drag sample and the pixels dragged since
	 * the last scroll step.
	 */
	public long lastScrollTime = 0L;
	public int scrollAccumulator = 0;
	private SearchableListBody renderer = new SearchableListBody(this, (SearchableListBodyMarker) null);
	/**
	 * Element i is the view of items index firstVisible + i.
	 */
	private Vector visibleItems;
	public String title;
	/**
	 * resetWindow marks an empty window as firstVisible = items.size() and lastVisible = -1, so
	 * any valid index is before it.
	 */
	private int firstVisible;
	private int lastVisible;
	public ItemFilter filter;
	public SearchHeader searchBox;
	public ListItem searchCommand;
	public ListItem clearCommand;

	public SearchableList() {
		super("list", true, (UIElement) null, (UIElement) null);
		this.setMiddle(this.renderer);
		// Puts the window fields into the empty-window state before first use.
		this.resetWindow();
	}

	public final void setModel(ItemProvider model) {
		// Keeps the current search text; pushEvent false leaves focus alone.
		this.setModelFiltered(model, this.getFilterText(), false);
	}

	/**
	 * A null filter keeps every element. A non-null one is tested with this.filter, which must
	 * then be set.
	 */
	public final void setModelFiltered(ItemProvider model, String filter, boolean pushEvent) {
		Vector filtered = new Vector();
		ItemCollection modelCollection;
		// A null collection yields an empty list.
		if((modelCollection = model.getModel()) != null) {
			ItemFilter matcher = this.filter;
			int count = modelCollection.size();
			for(int index = 0; index < count; ++index) {
				Object item = modelCollection.elementAt(index);
				if(filter == null || matcher.matches(filter, item)) {
					filtered.addElement(modelCollection.elementAt(index));
				}
			}
		}

		this.applyModel(model, filtered, pushEvent);
	}

	private void applyModel(ItemProvider model, Vector items, boolean pushEvent) {
		int firstRow;
		// A non-empty window keeps its first row across the reload. After a reset firstVisible
		// exceeds lastVisible, so rebuilding starts at row 0.
		if(this.firstVisible < this.lastVisible) {
			firstRow = this.firstVisible;
		} else {
			firstRow = 0;
		}

		// Saved before resetWindow() clears selectedIndex and focus, so the selection can be restored
		// below.
		int previousIndex = this.selectedIndex;
		UIElement oldSelected = this.getSelected();
		this.items = items;
		this.model = model;
		// The old views belong to the previous items. resetWindow drops them, and scrollTo with
		// drop true rebuilds downward from firstRow.
		this.resetWindow();
		this.scrollTo(firstRow, true);
		if(this.listener != null) {
			boolean empty = false;
			if(this.items.size() == 0) {
				empty = true;
			}

			if(empty) {
				this.listener.onListEmpty();
			} else {
				this.listener.onListNotEmpty();
				this.listener.onItemSelected(this.getSelectedItem());
			}
		}

		if(pushEvent) {
			// Clamps the old index into the new window, then selects that row. Example:
			// previousIndex 12 with window 0..7 selects row 7, element 7 - 0.
			if(previousIndex != -1 && this.visibleItems.size() > 0) {
				if(previousIndex < this.firstVisible) {
					previousIndex = this.firstVisible;
				}

				if(previousIndex > this.lastVisible) {
					previousIndex = this.lastVisible;
				}

				UIElement newSelection = (UIElement) this.visibleItems.elementAt(previousIndex - this.firstVisible);
				UIElement.switchSelection(null, newSelection);
			} else if(oldSelected != null) {
				UIElement.switchSelection(null, oldSelected);
			} else {
				this.requestRepaint();
			}
		}

		// The list passes itself to the collection's add after every apply.
		if(model != null && model.getModel() != null) {
			ItemCollection modelCollection = model.getModel();
			modelCollection.add(this);
		}

	}

	public final void refresh() {
		// Unlike setModel, pushEvent true restores the selection afterwards.
		this.setModelFiltered(this.model, this.getFilterText(), true);
	}

	/**
	 * Returns null when nothing is selected.
	 */
	public final Object getSelectedItem() {
		return this.selectedIndex != -1 ? this.items.elementAt(this.selectedIndex) : null;
	}

	public final void activateSelected() {
		// An enabled click command from the menu takes precedence; otherwise the listener receives
		// the selected item itself.
		if(this.selectedIndex != -1 && (this.menu != null && this.menu.clickCommand != null || this.listener != null)) {
			if(this.menu != null && this.menu.clickCommand != null && this.menu.clickCommand.enabled) {
				this.onAction(this.menu.clickCommand.name);
			} else {
				if(this.listener != null) {
					this.listener.onItemActivated(this.items.elementAt(this.selectedIndex));
				}

			}
		}
	}

	public final void selectRow(int row) {
		this.focusRow(row);
	}

	/**
	 * row indexes the model's full collection. It is mapped to its position in the filtered items,
	 * so a filtered-out row does nothing.
	 */
	private void focusRow(int row) {
		if(this.model != null) {
			ItemCollection modelItems;
			if((modelItems = this.model.getModel()) != null && modelItems.size() > row) {
				Object targetItem = modelItems.elementAt(row);
				int targetIndex;
				if((targetIndex = this.items.indexOf(targetItem)) != -1) {
					// Passing targetIndex < firstVisible as drop makes an empty window build
					// through scrollTo's before branch, starting at the target.
					this.scrollTo(targetIndex, targetIndex < this.firstVisible);
					if(this.visibleItems.size() > 0) {
						// visibleItems is offset by firstVisible.
						UIElement targetElement = (UIElement) this.visibleItems.elementAt(targetIndex - this.firstVisible);
						UIElement currentSelection;
						if((currentSelection = this.getRoot().getSelected()) != targetElement) {
							UIElement.switchSelection(currentSelection, targetElement);
							this.onFocus();
						}
					}
				}
			}
		}
	}

	public boolean keyPressed(int keyCode, int direction) {
		// directions 1 and 2 move backwards, 5 and 6 forwards
		boolean backward = direction == 1 || direction == 2;
		boolean forward = direction == 6 || direction == 5;
		if(!backward && !forward) {
			if(this.listener != null && this.selectedIndex != -1) {
				ScreenCallback callback;
				if((callback = this.listener) != null) {
					Object item = this.items.elementAt(this.selectedIndex);
				}
			}
		} else if(this.selected && this.selectedIndex != -1 && (backward && this.selectedIndex != 0 || forward && this.selectedIndex != this.items.size() - 1)) {
			UIElement currentElement = (UIElement) this.visibleItems.elementAt(this.selectedIndex - this.firstVisible);
			UIElement nextElement;
			if((nextElement = this.findChild(direction)) != currentElement) {
				if(currentElement != null) {
					currentElement.setSelected(false);
					currentElement.requestRepaint();
				}

				if(nextElement != null) {
					nextElement.setSelected(true);
					nextElement.requestRepaint();
					this.renderer.onChildSelectionChanged(nextElement);
				}
			}
		} else {
			UIElement currentElement = this.getSelected();
			UIElement pressedElement;
			if((pressedElement = this.findChild(direction)) != null) {
				UIElement.switchSelection(currentElement, pressedElement);
				this.onFocus();
			}
		}

		// Every key is reported as handled.
		return true;
	}

	/**
	 * Type 4 events carry y and lastY and are treated as drags. They are consumed and scroll only
	 * when some but not all items are visible; super.handleEvent runs in every case.
	 */
	public final void handleEvent(Event event) {
		if(event.type == 4) {
			event.consumed = true;
			int itemCount = this.items.size();
			int visibleItemCount = this.visibleItems.size();
			if(visibleItemCount > 0 && visibleItemCount < itemCount) {
				long sampledAt = System.currentTimeMillis();
				// A pause of over a second discards the drag accumulated so far.
				if(sampledAt - this.lastScrollTime > 1000L) {
					this.scrollAccumulator = 0;
				}

				this.lastScrollTime = sampledAt;
				this.scrollAccumulator += event.y - event.lastY;
				// Pixels per row step. Example: height 200 with 5 rows gives 40; one visible row
				// halves the height, so 200 gives 100.
				int rowHeight = this.height / (visibleItemCount == 1 ? 2 : visibleItemCount);

				int rowsDelta;
				// Integer division truncates toward zero. Example: +90/40 gives 2 rows up; -90/40
				// gives -2, so the window moves 2 rows down.
				if((rowsDelta = this.scrollAccumulator / rowHeight) >= 1 || rowsDelta <= -1) {
					UIElement edgeElement = null;
					// Dragging down reveals earlier rows. If the selection ends up outside the
					// window, the edge row nearest it is asked to scrollIntoView.
					if(rowsDelta > 0) {
						this.scrollTo(this.firstVisible - rowsDelta, true);
						if(this.selectedIndex > this.lastVisible) {
							edgeElement = (UIElement) this.visibleItems.firstElement();
						}
					} else {
						this.scrollTo(this.lastVisible - rowsDelta, false);
						if(this.selectedIndex < this.firstVisible) {
							edgeElement = (UIElement) this.visibleItems.lastElement();
						}
					}

					if(edgeElement != null) {
						edgeElement.scrollIntoView();
					}

					// Any remainder under one row is dropped after each step.
					this.scrollAccumulator = 0;
					this.requestRepaint();
				}
			}
		}

		super.handleEvent(event);
	}

	public void onItemSelected(Object target) {
	}

	public void onItemActivated(Object target) {
	}

	/**
	 * Restores the empty-window encoding and clears the selection and focus.
	 */
	private void resetWindow() {
		this.visibleItems = new Vector();
		this.firstVisible = this.items.size();
		this.lastVisible = -1;
		this.selectedIndex = -1;
		this.deselect();
	}

	/**
	 * Clamps itemIndex to 0..size-1 and does nothing on an empty list. Rows are built only when
	 * the target lies before the window, or after it with drop false. The after branch adds rows
	 * from the target downward, then fills with rows below; the before branch adds rows from the
	 * target forward, then fills with rows above. Each branch moves itemIndex to the last row it
	 * builds. A target already inside the window and not at one of its ends causes no relayout or
	 * repaint.
	 */
	private void scrollTo(int itemIndex, boolean drop) {
		if(this.items.size() == 0) {
			return;
		}

		if(itemIndex < 0) {
			itemIndex = 0;
		}

		if(itemIndex > this.items.size() - 1) {
			itemIndex = this.items.size() - 1;
		}

		boolean before = itemIndex < this.firstVisible;
		boolean after = itemIndex > this.lastVisible && !drop;
		if(after || before) {
			// Each row costs its height plus a one-pixel separator, and used starts at 1 for the
			// top line, matching contentHeight.
			int budget = this.renderer.height - 1;
			int[] scrollbar = this.getIntArray("scrollbar.colors");
			// Reserves one pixel column per scrollbar color, where paintScrollbar draws the track.
			int cellWidth = this.renderer.width - scrollbar.length;
			int used = 1;
			UIElement item;
			if(after) {
				int insertAt = this.visibleItems.size();

				for(int idx = itemIndex; idx > this.lastVisible && used < budget; --idx) {
					item = this.createItemView(idx, cellWidth);
					used += item.height + 1;
					// Inserting each lower index at the same position leaves the new rows in
					// ascending order.
					this.visibleItems.insertElementAt(item, insertAt);
				}

				int filled;
				if(used < budget && (filled = this.contentHeight()) < budget) {
					do {
						if(itemIndex + 1 >= this.items.size()) {
							break;
						}

						item = this.createItemView(++itemIndex, cellWidth);
						filled += item.height + 1;
						this.visibleItems.addElement(item);
					} while(filled < budget);
				}

				if(this.visibleItems.size() > 0) {
					this.lastVisible = itemIndex;
				}
			} else {
				for(int idx = itemIndex; idx < this.firstVisible && used < budget; ++idx) {
					item = this.createItemView(idx, cellWidth);
					used += item.height + 1;
					// Position idx - itemIndex keeps the rows in ascending order from the front.
					this.visibleItems.insertElementAt(item, idx - itemIndex);
				}

				int filled;
				if(used < budget && (filled = this.contentHeight()) < budget) {
					do {
						if(itemIndex - 1 < 0) {
							break;
						}

						item = this.createItemView(--itemIndex, cellWidth);
						filled += item.height + 1;
						this.visibleItems.insertElementAt(item, 0);
					} while(filled < budget);
				}

				if(this.visibleItems.size() > 0) {
					this.firstVisible = itemIndex;
				}
			}
		}

		// A target at the bottom edge is laid out from the bottom, and one at the top edge from
		// the top.
		if(itemIndex == this.lastVisible) {
			this.relayout(false);
		} else if(itemIndex == this.firstVisible) {
			this.relayout(true);
		} else {
			return;
		}

		this.requestRepaint();
	}

	/**
	 * The model builds the view for the item at itemIndex in the filtered items. Its parent is set
	 * to the renderer, and a CompositeComponent is marked leaf.
	 */
	private UIElement createItemView(int itemIndex, int renderWidth) {
		Object itemData = this.items.elementAt(itemIndex);
		UIElement itemView;
		(itemView = this.model.createItemView(itemData)).layout(1, renderWidth, 0, this.height);
		itemView.parent = this.renderer;
		if(itemView instanceof CompositeComponent) {
			((CompositeComponent) itemView).leaf = true;
		}

		itemView.setStyleName("list_element");
		// Stripes follow the position in the filtered items, e.g. index 4 gets list_even_element,
		// applied after the base list_element style.
		itemView.setStyleName(itemIndex % 2 == 0 ? "list_even_element" : "list_odd_element");
		return itemView;
	}

	/**
	 * Height of the window including separators. Example: three 20-pixel rows give 1 + 3 × 21 =
	 * 64.
	 */
	private int contentHeight() {
		int y = 1;

		for(int index = 0; index < this.visibleItems.size(); ++index) {
			y += ((UIElement) this.visibleItems.elementAt(index)).height + 1;
		}

		return y;
	}

	/**
	 * Content taller than the body and laid out from the bottom puts the last row's bottom at
	 * viewportHeight - 1. Rows are stacked upward with one-pixel gaps, rows reached once y is at
	 * or below 0 are dropped, and firstVisible is recomputed. Otherwise rows are stacked from y 1
	 * down, rows starting at or past the viewport are dropped, and lastVisible is recomputed.
	 * Example: viewport 100 with four 30-pixel rows from the top gives y 1, 32, 63, 94, so the
	 * last row stays though partly visible.
	 */
	private void relayout(boolean fromTop) {
		UIElement item;
		int y;
		int i;
		int requiredHeight = this.contentHeight();
		int viewportHeight = this.renderer.height;
		if(!fromTop && requiredHeight > viewportHeight) {
			y = viewportHeight - 1;

			for(i = this.visibleItems.size() - 1; i >= 0; --i) {
				if(y <= 0) {
					this.visibleItems.removeElementAt(i);
				} else {
					(item = (UIElement) this.visibleItems.elementAt(i)).y = y - item.height;
					y = item.y - 1;
				}
			}

			this.firstVisible = this.lastVisible - this.visibleItems.size() + 1;
		} else {
			y = 1;
			i = 0;

			while(i < this.visibleItems.size()) {
				if(y >= viewportHeight) {
					// Decrementing i cancels the increment below, so the row shifted into slot i
					// is checked next.
					this.visibleItems.removeElementAt(i--);
				} else {
					(item = (UIElement) this.visibleItems.elementAt(i)).y = y;
					y += item.height + 1;
				}

				++i;
			}

			this.lastVisible = this.firstVisible + this.visibleItems.size() - 1;
		}

		// If nothing fits, the window and selection return to the empty state.
		if(this.visibleItems.size() == 0) {
			this.resetWindow();
		}

	}

	/**
	 * The Search and ClearFilter menu items come from the menu and start deselected.
	 */
	public final void setScreenId(String styleName) {
		super.setScreenId(styleName);
		// setFilter throws unless both commands are found here, so this must run first.
		this.searchCommand = this.menu.findCommand("Search");
		this.clearCommand = this.menu.findCommand("ClearFilter");
		if(this.searchCommand != null) {
			this.searchCommand.disable();
		}

		if(this.clearCommand != null) {
			this.clearCommand.disable();
		}

	}

	/**
	 * A non-null filter installs a SearchHeader as the first element and enables Search.
	 * ClearFilter stays disabled until applyFilter sees non-empty text. A null filter removes an
	 * existing header and disables both commands.
	 */
	public final void setFilter(ItemFilter filter) {
		this.filter = filter;
		if(this.filter != null) {
			if(this.searchCommand == null || this.clearCommand == null) {
				throw new IllegalStateException(new StringBuffer().append("Add menu items i.Search and i.ClearFilter to ").append(this.name).toString());
			}

			this.searchBox = new SearchHeader(this);
			this.setFirst(this.searchBox);
			this.searchCommand.enable();
		} else if(this.searchBox != null) {
			this.setFirst((UIElement) null);
			this.searchBox = null;
			if(this.searchCommand != null) {
				this.searchCommand.disable();
			}

			if(this.clearCommand != null) {
				this.clearCommand.disable();
			}
		}

	}

	public final String getFilterText() {
		// Null when no search header exists, which setModelFiltered treats as no filtering.
		return this.searchBox != null ? this.searchBox.getFilter() : null;
	}

	/**
	 * Refilters and restores the selection; ClearFilter is enabled only for non-empty text. Any
	 * Throwable goes to the screen manager's handleError instead of propagating.
	 */
	public void applyFilter(String filter) {
		try {
			this.setModelFiltered(this.model, filter, true);
			this.clearCommand.setEnabled(filter != null && filter.length() > 0);
		} catch (Throwable error) {
			Bootstrap.getScreenManager().handleError(error);
		}

	}

	/**
	 * Search opens the header's editor. ClearFilter empties it and refilters with null, so all
	 * items show again. Other actions go to the superclass.
	 */
	public final boolean handleAction(String action) {
		if(action == "Search") {
			this.searchBox.editFilter();
			return true;
		} else if(action == "ClearFilter") {
			this.searchBox.clearFilter();
			this.applyFilter((String) null);
			return true;
		} else {
			return super.handleAction(action);
		}
	}

	/**
	 * Static accessors used by the renderer, SearchableListBody.
	 */
	public static Vector getVisibleItems(SearchableList list) {
		return list.visibleItems;
	}

	public static String getTitle(SearchableList list) {
		return list.title;
	}

	public static Vector getItems(SearchableList list) {
		return list.items;
	}

	public static int getFirstVisible(SearchableList list) {
		return list.firstVisible;
	}

	public static ItemProvider getModel(SearchableList list) {
		return list.model;
	}

	/**
	 * SearchableListBody calls this when its size changes, so the window is rebuilt for the new
	 * height.
	 */
	public static void applyModelOf(SearchableList list, ItemProvider model, Vector items, boolean pushEvent) {
		list.applyModel(model, items, pushEvent);
	}

	/**
	 * Returns the value just assigned.
	 */
	public static int setSelectedIndex(SearchableList list, int index) {
		return list.selectedIndex = index;
	}

	public static int getSelectedIndex(SearchableList list) {
		return list.selectedIndex;
	}

	public static int getContentHeight(SearchableList list) {
		return list.contentHeight();
	}

	public static SearchableListBody getRenderer(SearchableList list) {
		return list.renderer;
	}

	public static void scrollFor(SearchableList list, int itemIndex, boolean drop) {
		list.scrollTo(itemIndex, drop);
	}

	public static int getLastVisible(SearchableList list) {
		return list.lastVisible;
	}
}
