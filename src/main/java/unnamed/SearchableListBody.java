/*
 * Body of a SearchableList that paints the owner's visible rows, or the owner's title message when
 * the window is empty, plus a scrollbar. It also turns key directions into a target row and keeps
 * the owner's selectedIndex in step with focus. It holds no row state itself and reads everything
 * through SearchableList's static accessors, so visible element i is always item firstVisible + i.
 * A size change re-applies the owner's model.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class SearchableListBody extends UIElement {

	private final SearchableList owner;

	private SearchableListBody(SearchableList owner) {
		super("list", true);
		this.owner = owner;
	}

	public final void paintContent(GraphicsContext g, int width, int height) {
		int count;
		if((count = SearchableList.getVisibleItems(this.owner).size()) == 0) {
			Font font = this.getFont();
			// When no rows are visible, the title is looked up as a message and wrapped to the
			// body width as a placeholder.
			String[] lines = TextWrap.wrapLines(Messages.getMessage(SearchableList.getTitle(this.owner)), font, width);
			g.setColor(this.getFgColor());
			g.setFont(font);
			int lineHeight = font.getHeight();
			// Text block starts a third of the spare height down. Example: height 120 and 3 lines
			// of 20 give (120 - 60) / 3 = 20.
			int lineY = Math.max((height - lineHeight * lines.length) / 3, 0);

			for(int index = 0; index < lines.length; ++index) {
				String line;
				if((line = lines[index]) != null) {
					// Anchor 17 is Graphics.HCENTER | Graphics.TOP, centering each line on width /
					// 2. Null lines are skipped but still take up a line.
					g.drawString(line, width / 2, lineY, 17);
				}

				lineY += lineHeight;
			}
		} else {
			int borderColor = this.getBorderColor();

			for(int index = 0; index < count; ++index) {
				UIElement itemElement;
				(itemElement = (UIElement) SearchableList.getVisibleItems(this.owner).elementAt(index)).paint(g);
				int bottom = itemElement.getBottom();
				g.setColor(borderColor);
				// Each row gets a border-colored separator along its bottom edge.
				g.drawLine(itemElement.x, bottom, itemElement.getRight(), bottom);
			}

			g.setColor(borderColor);
			g.drawLine(0, 0, width, 0);
			g.drawLine(0, this.height - 1, width, this.height - 1);
			this.paintScrollbar(g, width, height);
		}

	}

	/**
	 * The track uses one pixel column per color at the right edge. The knob is sized and placed in
	 * proportion to the window, at least 10 pixels tall, and clamped inside the body. Example: 100
	 * items, 5 visible, height 150 and firstVisible 40 give knob 7, widened to 10, at y 60 - 1 =
	 * 59.
	 */
	private void paintScrollbar(GraphicsContext g, int width, int height) {
		int itemCount = SearchableList.getItems(this.owner).size();
		int visibleCount = SearchableList.getVisibleItems(this.owner).size();
		int[] trackColors = this.getIntArray("scrollbar.colors");
		int[] knobColors = this.getIntArray("scrollbar.nob.colors");
		g.drawColoredLines(trackColors, width - trackColors.length, 0, height);
		if(visibleCount > 0) {
			int knobHeight = visibleCount * height / itemCount;
			int knobY = SearchableList.getFirstVisible(this.owner) * height / itemCount;
			if(knobHeight < 10) {
				knobY -= (10 - knobHeight) / 2;
				knobHeight = 10;
			}

			if(knobY < 0) {
				knobY = 0;
			}

			if(knobY + knobHeight > height) {
				knobY = height - knobHeight;
			}

			g.drawColoredLines(knobColors, width - knobColors.length, knobY, knobY + knobHeight);
		}

	}

	public final void setBounds(int x, int width, int y, int height) {
		// Compared before super.setBounds overwrites width and height.
		boolean sizeChanged = width != this.width || height != this.height;
		super.setBounds(x, width, y, height);
		if(sizeChanged) {
			SearchableList.applyModelOf(this.owner, SearchableList.getModel(this.owner), SearchableList.getItems(this.owner), true);
		}

	}

	/**
	 * Clears selectedIndex first and sets it to firstVisible + i only if child is a visible row
	 * and selected. The listener then gets that item, or null in every other case.
	 */
	public final void onChildSelectionChanged(UIElement child) {
		SearchableList.setSelectedIndex(this.owner, -1);
		if(child != null) {
			int count = SearchableList.getVisibleItems(this.owner).size();

			for(int i = 0; i < count; ++i) {
				UIElement item;
				if((item = (UIElement) SearchableList.getVisibleItems(this.owner).elementAt(i)) == child) {
					if(child.selected) {
						SearchableList.setSelectedIndex(this.owner, i + SearchableList.getFirstVisible(this.owner));
						if(this.owner.listener != null) {
							ScreenCallback callback = this.owner.listener;
							Object selectedItem = SearchableList.getItems(this.owner).elementAt(SearchableList.getSelectedIndex(this.owner));
							callback.onItemSelected(selectedItem);
						}

						return;
					}
					break;
				}
			}
		}

		if(this.owner.listener != null) {
			this.owner.listener.onItemSelected(null);
		}

	}

	/**
	 * Activation inside the body is passed to the owner's activateSelected.
	 */
	public final boolean notifyContainer() {
		this.owner.activateSelected();
		return true;
	}

	/**
	 * With no selection, a backward move targets the last item and a forward move the first.
	 * Directions 1 and 6 step one row; 2 and 5 page by the visible row count. Other directions
	 * keep the index, so null is returned. The result is clamped to 0..count-1, and the window is
	 * scrolled with drop set for backward moves before the target's view is returned.
	 */
	public final UIElement findChild(int direction) {
		int count;
		if((count = SearchableList.getItems(this.owner).size()) != 0) {
			boolean backward = direction == 1 || direction == 2;
			int newIndex;
			int pageSize;
			if((newIndex = SearchableList.getSelectedIndex(this.owner)) == -1) {
				newIndex = backward ? count - 1 : 0;
			} else {
				switch (direction) {
					case 1:
						newIndex -= 1;
						break;
					case 2:
					case 5:
						// a partly visible last row does not count as a full page step
						if((pageSize = SearchableList.getVisibleItems(this.owner).size()) > 1 && SearchableList.getContentHeight(this.owner) > SearchableList.getRenderer(this.owner).height - 1) {
							--pageSize;
						}

						// Example: 6 visible rows with overflowing content page by 5, so selection
						// 10 with direction 5 moves to 15.
						newIndex = direction == 2 ? newIndex - pageSize : newIndex + pageSize;
						break;
					case 6:
						newIndex += 1;
						break;
					default:
						break;
				}

				if(newIndex < 0) {
					newIndex = 0;
				}

				if(newIndex > count - 1) {
					newIndex = count - 1;
				}
			}

			if(SearchableList.getSelectedIndex(this.owner) == -1 || newIndex != SearchableList.getSelectedIndex(this.owner)) {
				SearchableList.scrollFor(this.owner, newIndex, backward);
				if(SearchableList.getVisibleItems(this.owner).size() > 0) {
					return (UIElement) SearchableList.getVisibleItems(this.owner).elementAt(newIndex - SearchableList.getFirstVisible(this.owner));
				}
			}
		}

		return null;
	}

	public final UIElement getSelected() {
		UIElement selected;
		// Returns the selected row's view only when selectedIndex lies inside the window, so -1 or
		// an off-window index gives null.
		if((selected = SearchableList.getSelectedIndex(this.owner) >= SearchableList.getFirstVisible(this.owner) && SearchableList.getSelectedIndex(this.owner) <= SearchableList.getLastVisible(this.owner) ? (UIElement) SearchableList.getVisibleItems(this.owner).elementAt(SearchableList.getSelectedIndex(this.owner) - SearchableList.getFirstVisible(this.owner)) : null) != null) {
			return selected;
		} else {
			return null;
		}
	}

	/**
	 * Returns the first hit reported by a visible row's findAt, or null.
	 */
	public final UIElement childAt(int x, int y) {
		int i = 0;

		for(int count = SearchableList.getVisibleItems(this.owner).size(); i < count; ++i) {
			UIElement result;
			if((result = ((UIElement) SearchableList.getVisibleItems(this.owner).elementAt(i)).findAt(x, y)) != null) {
				return result;
			}
		}

		return null;
	}

	/**
	 * The second parameter is not read; SearchableList passes null.
	 */
	public SearchableListBody(SearchableList owner, SearchableListBodyMarker unused) {
		this(owner);
	}
}
