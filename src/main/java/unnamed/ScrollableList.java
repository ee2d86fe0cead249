/*
 * Wraps one component and scrolls it vertically by changing wrapped.locY, which is 0 at the top
 * and turns negative as the content moves up. setBounds lays the content out and decides whether a
 * scrollbar is needed; paintContent draws that bar at the right edge. isVisibleAt turns actions 1,
 * 2, 5 and 6 into focus moves or scroll steps, and both it and adjustScroll clamp locY afterwards
 * so no empty space shows above or below the content.
 */
package unnamed;

public final class ScrollableList extends WidgetWrapper {
	
	private ScrollableList(String widgetName, boolean widgetType) {
		super(widgetName, widgetType);		
	}
	
	public ScrollableList() {
		this(null, true);
	}
	
	public final void paintContent(Painter g) {
		if (scrolling) {
			paintScrollbar(g);
		}
		wrapped.paint2(g);
	}
	
	/**
	 * The knob height is visible squared over content, at least 10: height 100 with content 400
	 * gives 25, and content 2000 gives 5, raised to 10. Its top is -locY times visible over
	 * content, so locY -200 gives 50, then it is clamped to stay within the bar.
	 */
	private void paintScrollbar(Painter g) {
		int contentHeight = wrapped.height;
		int visibleHeight = height;		

		int scrollbar[] = getIntArrayAttribute("scrollbar.colors");
		int scrollNob[] = getIntArrayAttribute("scrollbar.nob.colors");
		
		// The bar starts scrollbar.length pixels from the right edge, one pixel per color.
		g.drawColors(	scrollbar, width - scrollbar.length, 0, 
						height);
		
		if (contentHeight > 0) {
			int scrollNobHeight = visibleHeight * visibleHeight / contentHeight;
			if (scrollNobHeight < 10) {
				scrollNobHeight = 10;
			}
			
			int nobY = -wrapped.locY * visibleHeight / contentHeight;
			if (nobY < 0) {
				nobY = 0;
			}
			
			if (nobY + scrollNobHeight > height) {
				nobY = height - scrollNobHeight;
			}				
			
			g.drawColors(	scrollNob, width - scrollNob.length, nobY, 
							nobY + scrollNobHeight);
		}
	}
	
	public final void setBounds(int widthMode, int width, int heightMode, int height) {
			
		// The content is laid out at full width first; only when it is taller than the list is it
		// laid out again, narrower by the bar length (width 240 with 4 bar colors gives 236),
		// since narrowing can change its height.
		scrolling = false;
		setSize(width, height);
		
		wrapped.layout(1, width, 0, height);			
		if (height < wrapped.height) {
			scrolling = true;

			wrapped.layout(1, width - getBarLength(), 0, height);			
		}						

		adjustScroll(1);
	}
	
	/**
	 * Direction -1, from onFocus, becomes 6 when the selected component's bottom reaches the
	 * bottom edge, else 1. Cases 1 and 2 place a short component's top 10 px below the top, or a
	 * tall one's bottom 50 px below it; cases 5 and 6 place a short component's bottom, or a tall
	 * one's first 40 px, 10 px above the bottom edge.
	 */
	private void adjustScroll(int direction) {
		UiComponent component = wrapped.getSelectedComponent();
		if (component != null && !isFullyVisible(component)) {
			int offset = getOffsetTo(component);
			
			if (direction == -1) {
				direction = offset + component.height >= height ? 6 : 1;
			}
			
			switch (direction) {
				case 1: 
				case 2: {
						if (component.height < 40) {							
							wrapped.locY += -offset + 10;
						}
						else {
							wrapped.locY += -(offset + component.height) + 50;
						}
						updateParentBounds();
					}
					break;
					
				case 6: 
				case 5: {
						if (component.height < 40) {
							wrapped.locY -= (offset + component.height) + 10 - 
							height;
						}
						else {
							wrapped.locY -= (offset + 40) + 10 - 
							height;
						}
						updateParentBounds();
					}
					break;										
			}
		}
		
		// Content taller than the list may not leave a gap at the bottom, shorter content is
		// pinned at 0, and locY never goes positive.
		if (wrapped.locY < 0 && wrapped.getBottom() < height) {
			wrapped.locY = wrapped.height < height ? 0 : height - wrapped.height;
			updateParentBounds();
		}
		else if (wrapped.locY > 0) {
			wrapped.locY = 0;
			updateParentBounds();
		}
	}
	
	/**
	 * Set by setBounds when the content is taller than the list; only then is the scrollbar
	 * painted.
	 */
	private boolean scrolling = false;
	private int getBarLength() {
		return getIntArrayAttribute("scrollbar.colors").length;
	}

	public final void onFocus() {
		adjustScroll(-1);
	}

	private boolean isVisible(UiComponent child) {
		int offset = getOffsetTo(child);
		if (offset <= height && offset + child.height >= 0) {
			return true;
		}
		return false;
	}
	
	private boolean isFullyVisible(UiComponent child) {
		int offset = getOffsetTo(child);
			
		// A component counts as fully visible when it lies wholly inside, or its top is in view
		// with at least 40 px below it, or its bottom is in view at least 40 px down; so a tall
		// component passes once a 40 px strip shows.
		if (	(offset >= 0 && offset + child.height <= height) 
			||	(offset >= 0 && offset <= height - 40) 
			||	(offset + child.height >= 40 && offset + child.height <= height) ) 
		{
			return true;
		}
		return false;
	}
	
	public final boolean isVisibleAt(int keyCode, int gameAction) {
		if (!hidden) {
			int scrollAction;
			
			// Only actions 1, 2, 5 and 6 scroll. Other actions are passed on only while the
			// selected item is at least partly in view, else false is returned.
			if (gameAction == 2 || gameAction == 1 || gameAction == 5 || gameAction == 6) {				
				scrollAction = gameAction;
			}
			else {		
				UiComponent component = null;
				if ((component = wrapped.getSelectedItem()) != null && isVisible(component)) {
					return wrapped.isVisibleAt(keyCode, gameAction);
				}
				return false;			
			}
							
			if (height >= wrapped.height) {
				return wrapped.isVisibleAt(keyCode, gameAction);
			}

			boolean changed = false;
			boolean reverse = (scrollAction == 5 || scrollAction == 6);
			
			UiComponent selected = null;			
			UiComponent oldSelected = wrapped.getSelectedItem();
			
			UiComponent next = null;			
			UiComponent prevComponent = wrapped.getSelectedComponent();
			
			if ((next = wrapped.getFocusTarget(reverse)) != null && isFullyVisible(next)) {
				moveFocus(prevComponent, next);						
			}
			else {					
				// Actions 1 and 6 move a fifth of the height and 2 and 5 a whole height; 1 and 2
				// shift the content down, 5 and 6 up.
				int shift = getScrollAmount(scrollAction);					
				
				wrapped.locY += shift;					
				changed = true;
				
				if (next != null) {
					if (isVisible(next)) {
						moveFocus(prevComponent, next);
					}
				}
			} 									
			
			selected = wrapped.getSelectedItem();
			
			if (selected != null) {				
				if (oldSelected != selected) {					
					if (isVisible(selected)) {
						if (!isFullyVisible(selected)) {
							// offset is relative to the wrapped content. A newly selected, partly
							// visible item is aligned 10 px from the top or bottom edge depending
							// on the direction and on whether it is taller than the list.
							int offset = selected.locY;	
							if (reverse) {
								if (selected.height >= height) {
									wrapped.locY = -offset + 10;									
								}
								else {
									wrapped.locY = height - 
										(offset + selected.height) - 10;
								}
							} 
							else {
								if (selected.height < height) {
									wrapped.locY = -offset + 10;									
								}
								else {
									wrapped.locY = height - 
										(offset + selected.height) - 10;
								}
							}
							changed = true;
						}
					}
				}
			}						
			
			if (wrapped.locY < 0 && wrapped.getBottom() < height) {
				wrapped.locY = wrapped.height < height ? 0 : height - wrapped.height;
				changed = true;
			}
			else if (wrapped.locY > 0) {
				wrapped.locY = 0;
				changed = true;
			}
			
			if (changed) {
				updateParentBounds();
			}
			
			// Scroll actions are reported as handled whenever the list is not hidden, even when
			// nothing moved.
			return true;
		}
		return false;		
	}
	
	private int getScrollAmount(int direction) {
		switch (direction) {
			case 1: return height / 5;
			case 2: return height;
			case 5: return -height;
			case 6: return -height / 5;								
			default: return 0;
		}	
	} 
}
