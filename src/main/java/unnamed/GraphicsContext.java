/*
 * Forwards drawing calls to a wrapped lcdui Graphics and keeps its own copy of the last color set.
 * Line, shape and string calls check that copy before drawing. Image drawing, clipping,
 * translation and font calls always pass straight through. When the constructor gets null,
 * setGraphics must run before any other call, because every method uses the wrapped object.
 * drawColoredLines builds on setColor and drawLine to paint adjacent one-pixel columns.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Wrapper around the lcdui Graphics that skips drawing
// while the current color is PropertyBag.NOT_SET
public final class GraphicsContext {

  private Graphics graphics;
  /**
   * Tracks the wrapped color, but only setGraphics and setColor update it, so a color set directly
   * on the Graphics object is not seen here.
   */
  private int color;

  public GraphicsContext( Graphics graphics ) {
    if( graphics != null ) {
      setGraphics( graphics );
    }
  }

  public final void setGraphics( final Graphics graphics ) {
    this.graphics = graphics;
    // Syncs the tracked color with the new Graphics, so the NOT_SET checks match what that object
    // is using now.
    this.color = this.graphics.getColor();
  }

  // methods of Graphics //////////////////////
  
  public final void clipRect( final int x, final int y, final int width, final int height ) {
    graphics.clipRect( x, y, width, height );
  }

  public final void drawImage( final Image img, final int x, final int y, final int anchor ) {
    // Images, clips and translations are applied even while the color is NOT_SET; only lines,
    // shapes and strings check the color.
    graphics.drawImage( img, x, y, anchor );
  }

  public final void drawLine( final int x1, final int y1, final int x2, final int y2 ) {
    if( color != PropertyBag.NOT_SET ) {
      graphics.drawLine( x1, y1, x2, y2 );
    }
  }

  public final void drawRect( final int x, final int y, final int width, final int height ) {
    if( color != PropertyBag.NOT_SET ) {
      graphics.drawRect( x, y, width, height );
    }
  }

  public final void drawRoundRect( final int x,
                                   final int y,
                                   final int width,
                                   final int height,
                                   final int arcWidth,
                                   final int arcHeight )
  {
    if( color != PropertyBag.NOT_SET ) {
      graphics.drawRoundRect( x, y, width, height, arcWidth, arcHeight );
    }
  }

  public final void drawString( final String str, final int x, final int y, final int anchor ) {
    // A null string is also skipped, so callers can pass unset text without checking it first.
    if( str != null && color != PropertyBag.NOT_SET ) {
      graphics.drawString( str, x, y, anchor );
    }
  }

  public final void drawSubstring( final String str,
                                   final int offset,
                                   final int len,
                                   final int x,
                                   final int y,
                                   final int anchor )
  {
    if( str != null && color != PropertyBag.NOT_SET ) {
      graphics.drawSubstring( str, offset, len, x, y, anchor );
    }
  }

  final public boolean equals( final Object obj ) {
    return graphics.equals( obj );
  }

  public final void fillRect( final int x, final int y, final int width, final int height ) {
    if( color != PropertyBag.NOT_SET ) {
      graphics.fillRect( x, y, width, height );
    }
  }

  public final void fillRoundRect( final int x,
                                   final int y,
                                   final int width,
                                   final int height,
                                   final int arcWidth,
                                   final int arcHeight )
  {
    if( color != PropertyBag.NOT_SET ) {
      graphics.fillRoundRect( x, y, width, height, arcWidth, arcHeight );
    }
  }

  public final void fillTriangle( final int x1,
                                  final int y1,
                                  final int x2,
                                  final int y2,
                                  final int x3,
                                  final int y3 )
  {
    if( color != PropertyBag.NOT_SET ) {
      graphics.fillTriangle( x1, y1, x2, y2, x3, y3 );
    }
  }

  final public int getClipHeight() {
    return graphics.getClipHeight();
  }

  final public int getClipWidth() {
    return graphics.getClipWidth();
  }

  final public int getClipX() {
    return graphics.getClipX();
  }

  final public int getClipY() {
    return graphics.getClipY();
  }

  final public int getTranslateX() {
    return graphics.getTranslateX();
  }

  final public int getTranslateY() {
    return graphics.getTranslateY();
  }

  final public int hashCode() {
    return graphics.hashCode();
  }

  public final void setClip( final int x, final int y, final int width, final int height ) {
    graphics.setClip( x, y, width, height );
  }

  public final void setColor( final int color ) {
    // The sentinel value still reaches Graphics.setColor; the skipping happens in the drawing
    // methods, not here.
    this.color = color;
    graphics.setColor( color );
  }

  public final void setFont( final Font font ) {
    graphics.setFont( font );
  }

  final public String toString() {
    return graphics.toString();
  }
  public final void translate( final int x, final int y) {
    graphics.translate( x, y );
  }
  /////////////////////////////////////////////

  public final void drawColoredLines( final int[] colors,
                                      final int x,
                                      final int top,
                                      final int bottom )
  {
    // Draws one 1-pixel vertical line per entry, from top to bottom, stepping right. Three
    // colors at x=10 fill columns 10, 11 and 12. A NOT_SET entry leaves a gap. The last entry's
    // color stays set afterwards.
    int pos = x;
    for( final int lineColor: colors ) {
      // Going through setColor keeps the tracked color in step with each entry, which is how
      // drawLine knows to skip the NOT_SET entries.
      setColor( lineColor );
      drawLine( pos, top, pos, bottom );
      pos++;
    }
  }
}
