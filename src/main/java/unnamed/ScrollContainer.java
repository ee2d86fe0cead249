package unnamed;

/**
 * Scrollable viewport around a single child element.
 */
public final class ScrollContainer extends UIElement {

  private boolean scrolling;

  private UIElement child;

  public final void setChild( final UIElement child ) {
    this.child = child;
    if( this.child != null ) {
      this.child.parent = this;
    }
  }

  /**
   * The child must be set before painting, selection or layout, since only childAt checks it for
   * null. The scrollbar is drawn first and the child on top.
   */
  public final void paintContent( final GraphicsContext g,
                                  final int w,
                                  final int h )
  {
    this.paintScrollbar( g, w, h );
    this.child.paint( g );
  }

  public final UIElement getSelected() {
    return this.child.getSelected();
  }

  public final void deselect() {
    super.deselect();
    child.deselect();
  }

  public final UIElement findChild( final int direction ) {
    return this.child.findChild( direction );
  }

  /**
   * The track is as wide as the colour array and sits at the right edge. The knob height is
   * h*h/childHeight, at least 10. For example, h=200 with a child of 800 gives 50, and
   * child.y=-400 puts the knob at 100, clamped to stay inside the view.
   */
  private void paintScrollbar( final GraphicsContext g,
                               final int width,
                               final int height )
  {
    int scrollHeight = this.child.height;
    int[] colors = this.child.getIntArray( "scrollbar.colors" );
    int startx = width - colors.length;
    int starty = 0;
    int endy = starty + this.height;
    g.drawColoredLines( colors, startx, starty, endy );
    if( this.scrolling ) {
      int scrollpos = -this.child.y;
      int[] nobcolors = this.child.getIntArray( "scrollbar.nob.colors" );
      // This guard also prevents division by zero for an empty child.
      if( scrollHeight > 0 ) {
        int nobheight = height * height / scrollHeight;
        // ensure minimum scroll bar
        if( nobheight < 10 ) {
          nobheight = 10;
        }
        int nobpos = scrollpos * height / scrollHeight;
        if( nobpos < 0 ) {
          nobpos = 0;
        }
        if( nobpos + nobheight > height ) {
          nobpos = height - nobheight;
        }
        int nobx = width - nobcolors.length;
        endy = nobpos + nobheight;
        g.drawColoredLines( nobcolors, nobx, nobpos, endy );
      }
    }
  }

  public final UIElement childAt( final int x, final int y ) {
    if( this.child != null ) {
      return this.child.findAt( x, y );
    }
    return null;
  }

  /**
   * Scrolling is reset before the child is laid out, leaving room for the scrollbar. It becomes
   * true only when the child is taller than height. Alignment 1 then keeps the selection in view
   * from the top.
   */
  public final void setBounds( final int widthMode,
                               final int width,
                               final int heightMode,
                               final int height )
  {
    this.scrolling = false;
    setSize( width, height );
    this.child.layout( 1, width - getScrollbarWidth(), 0, height );
    this.scrolling = height < this.child.height;
    adjustScroll( 1 );
  }

  /**
   * A drag is always consumed and still passed on to super.
   */
  public final void handleEvent( final Event event ) {
    int type = event.type;
    // pointer drag
    if( type == 4 ) {
      event.consumed = true;
      if( scrolling ) {
        long currentTime = System.currentTimeMillis();
        long delay = currentTime - lastTime;
        // discard drag distance collected before a pause
        if( delay > 1000 ) {
          dragDelta = 0;
          lastTime = currentTime;
        }
        int deltaY = event.y - event.lastY;
        // Dragging the finger down makes deltaY positive and dragDelta negative, so child.y grows
        // and the content follows the finger. For example, a 30 px drag down gives child.y += 30.
        dragDelta -= deltaY;
        long deltaTime = currentTime - lastTime;
        // apply the collected drag distance at most every 200 ms
        if( deltaTime > 200 ) {
          child.y -= dragDelta;
          if( child.y < 0 && child.getBottom() < height ) {
            // do not scroll past bottom
            child.y = child.height < height ? 0 : height - child.height;
          } else if( child.y > 0 ) {
            // do not scroll past top
            child.y = 0;
          }
          lastTime = currentTime;
          dragDelta = 0;
          requestRepaint();
        }
      }
    }
    super.handleEvent( event );
  }

  /**
   * Scrolls the selected element into view. Align codes 1 and 2 align
   * it towards the top, 5 and 6 towards the bottom.
   */
  private void adjustScroll( final int align ) {
    // This returns before the first layout, while any size is still zero.
    if( width == 0 || height == 0 || child.width == 0 || child.height == 0 )
      return;
    UIElement child = this.child.getSelected();
    if( child != null && !isPartlyVisible( child ) ) {
      int childY = getYOffsetFrom( child );
      // choose top or bottom alignment
      int actualAlign = align == ALIGN_AUTO
        ? childY + child.height >= height
          ? 6
          : 1
        : align;
      // Example with height 300: a 30 px child at childY=-20 shifts by 30 and lands at 10. A child
      // of 40 px or more has its bottom placed 50 px from the top.
      if( actualAlign == 1 || actualAlign == 2 ) {
        if( child.height < 40 ) {
          // align child at the top
          this.child.y += 10 - childY;
        } else {
          // show the bottom end of the child
          this.child.y += 50 - ( childY + child.height );
        }
        requestRepaint();
      } else if( actualAlign == 6 || actualAlign == 5 ) {
        if( child.height < 40 ) {
          // align child at the bottom
          this.child.y -= childY + child.height + 10 - height;
        } else {
          // show the top end of the child
          this.child.y -= childY + 40 + 10 - height;
        }
        requestRepaint();
      }
    }
    if( this.child.y < 0 && this.child.getBottom() < height ) {
      // do not scroll past bottom
      this.child.y = this.child.height < height ? 0 : height - this.child.height;
      requestRepaint();
    } else if( this.child.y > 0 ) {
      // do not scroll past top
      this.child.y = 0;
      requestRepaint();
    }
  }

  /**
   * Picks bottom alignment when the child's lower edge is at or beyond the view bottom, otherwise
   * top.
   */
  private static final int ALIGN_AUTO = -1;

  // drag scrolling
  public long lastTime = 0;
  public int dragDelta = 0;

  public ScrollContainer() {
    super( null, true );
  }

  private int getScrollbarWidth() {
    return getIntArray( "scrollbar.colors" ).length;
  }

  public final void onFocus() {
    adjustScroll( ALIGN_AUTO );
  }

  public final boolean isInView( final UIElement child ) {
    int yoffset = getYOffsetFrom( child );
    // True when any part of the child lies within 0..height, touching edges included.
    return yoffset <= height && yoffset + child.height >= 0;
  }

  private boolean isPartlyVisible( final UIElement child ) {
    int yoffset = getYOffsetFrom( child );
    // Also true when at least 40 px of the child show below the top edge or above the bottom edge.
    // For example, with height 300, a child at 250 counts as visible and one at 270 with height
    // 100 does not.
    return
           ( yoffset >= 0 && yoffset + child.height <= height )
        || ( yoffset <= 0 && yoffset + child.height >= height )
        // slightly overlaps uppwards
        || ( yoffset >= 0 && yoffset <= height - 40 )
        // slightly overlaps bottomward
        || ( yoffset + child.height >= 40 && yoffset + child.height <= height );
  }

  /**
   * Handles the direction codes 1, 2, 5 and 6; other codes go to the
   * child if the selection's child on the path is in view.
   */
  public final boolean keyPressed( final int keyCode, final int gameAction )
  {
    if( gameAction == 1
      || gameAction == 6
      || gameAction == 2
      || gameAction == 5 )
    {
      boolean dirtyLayout = false;
      // codes 5 and 6 move towards the end
      boolean forwards = gameAction == 5
        || gameAction == 6;
      UIElement child = this.child.getSelected();
      UIElement stopAt = getChildOnPath
        ( getAncestors( child ), this.child );
      UIElement selChild = null;

      int childY = getYOffsetFrom( child );
      // look for the next child only while the current one is still in view
      if( child == null || ( !forwards && childY + child.height > 0 )
        || ( forwards && childY < height ) )
      {
        selChild = this.child.findChild( gameAction );
      }
      if( selChild != null && child != selChild
        && isPartlyVisible( selChild ) )
      {
        switchSelection( child, selChild );
      } else {
        // move within scrollable area:
        int delta = pageDelta( gameAction );
        this.child.y += delta;
        if( selChild != null && isInView( selChild )
          && child != selChild )
        {
          switchSelection( child, selChild );
        }
        dirtyLayout = true;
      }
      // position the next element on the boundary of the view
      UIElement nextChild = getChildOnPath
        ( getAncestors( this.child.getSelected() ), this.child );
      // Only repositions when the child on the selection's path changed from the one found before
      // moving. Going forwards, a tall element is aligned 10 px below the top and a short one 10 px
      // above the bottom. Going backwards, this is reversed.
      if( nextChild != null
        && stopAt != nextChild
        && isInView( nextChild )
        && !isPartlyVisible( nextChild ) )
      {
        int nextChildY = nextChild.y;
        if( forwards ) {
          if( nextChild.height >= height ) {
            // align at top:
            this.child.y = -nextChildY + 10;
          } else {
            // align at end:
            this.child.y = height - ( nextChildY + nextChild.height ) - 10;
          }
        } else {
          if( nextChild.height < height ) {
            // align at top:
            this.child.y = -nextChildY + 10;
          } else {
            // align at end:
            this.child.y = height - ( nextChildY + nextChild.height ) - 10;
          }
        }
        dirtyLayout = true;
      }
      // Content shorter than the view is pinned at 0.
      if( this.child.y < 0 && this.child.getBottom() < height ) {
        // do not scroll past bottom
        this.child.y = this.child.height < height ? 0 : height - this.child.height;
        dirtyLayout = true;
      } else if( this.child.y > 0 ) {
        // do not scroll past top
        this.child.y = 0;
        dirtyLayout = true;
      }
      if( dirtyLayout ) {
        requestRepaint();
      }
      // Direction codes are always reported as handled.
      return true;
    } else {
      // not a cursor move: forward to child
      UIElement child = this.child.getSelected();
      boolean handled = false;
      UIElement nextChild = getChildOnPath
        ( getAncestors( child ), this.child );
      // Other codes reach the child only while the selection's child on the path is at least partly
      // in view. Otherwise they are not handled.
      if( nextChild != null && isInView( nextChild ) ) {
        handled = this.child.keyPressed( keyCode, gameAction );
      }
      if( handled ) {
        return true;
      }
      return false;
    }
  }

  /**
   * returns the scroll distance for the given direction code
   */
  private int pageDelta( final int gameAction ) {
    // Positive values move the content down and show earlier items. For example, height 250 gives
    // +50 for 1, +250 for 2, -250 for 5 and -50 for 6. Any other code gives 0.
    switch( gameAction ) {
      case 1:
        return height / 5;
      case 2:
        return height;
      case 5:
        return -height;
      case 6:
        return -height / 5;
    }
    return 0;
  }
}
