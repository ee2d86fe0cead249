package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One row of laid-out TextElements. height only grows, up to the tallest item added.
 */
public final class TextLine {

  public int top;
  public int height;
  public Vector items;

  public TextLine( final int top ) {
    this.top = top;
    items = new Vector();
  }

  public final void addItem( final TextElement element, final int elementHeight ) {
    if( elementHeight > height ) {
      height = elementHeight;
    }
    boolean merged = false;
    if( items.size() != 0 ) {
      final TextElement last = ( TextElement )items.elementAt( items.size() - 1 );
      // An element joins the last item only if both have the same type, the element is a block,
      // and last.textEnd equals the element's textStart.
      if( element.type == last.type
          && element.isBlock()
          && last.textEnd == element.textStart ) 
      {
        // An inline element also needs the same owner. It is then removed from the owner's
        // children, so it is not kept twice.
        if( element.isInline() ) {
          merged = element.owner == last.owner;
          if( merged ) {
            last.owner.children.removeElement( element );
          }
        } else {
          merged = true;
        }
        if( merged ) {
          // The merged item takes the new textEnd, and pixelWidth accumulates.
          last.textEnd = element.textEnd;
          last.pixelWidth += element.pixelWidth;
        }
      }
    }
    if( !merged ) {
      items.addElement( element );
    }
  }

  /**
   * Graphics.LEFT and RIGHT align to that side, anything else is centered. This only runs when
   * the line is narrower than width. Every item shifts by the same diff: width 100 with line 60
   * gives x 40 (right) or 20 (center).
   */
  public final void alignItems( final int alignment, final int width ) {
    if( items.size() != 0 ) {
      final int lineWidth = getWidth();
      if( lineWidth < width ) {
        int newStart;
        if( alignment == Graphics.LEFT ) {
          newStart = 0;
        } else if( alignment == Graphics.RIGHT ) {
          newStart = width - lineWidth;
        } else {
          newStart = ( width - lineWidth ) / 2;
        }
        final int diff = newStart - ( ( TextElement )items.elementAt( 0 ) ).x;
        if( diff != 0 ) {
          for( int i = 0, n = items.size(); i < n; i++ ) {
            final TextElement item = ( TextElement )items.elementAt( i );
            item.x = item.x + diff;
          }
        }
      }
    }
  }

  /**
   * Taken from the last item, x + pixelWidth. An empty line gives 0.
   */
  public final int getWidth() {
    int result = 0;
    if( items.size() > 0 ) {
      final TextElement elem = ( ( TextElement )items.elementAt( items.size() - 1 ) );
      result = elem.x + elem.pixelWidth;
    }
    return result;
  }
}
