/*
 * Breaks strings, single characters and smiley markers into placed TextElements on TextLines no
 * wider than maxWidth. A whole string moves to a new line when it fits there; a longer one is
 * split character by character. currentLine starts out null, so newLine must be called before
 * anything is appended. commitLine must come after the last append, or alignLines and getLines
 * will not see the last line. Fragments made by addFragment are collected apart from the lines, in
 * items.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextFlow {

  private TextBoxScreen fontProvider;
  private int maxWidth;
  /**
   * When set, appendChar ignores a character that directly follows one it handled, as tracked by
   * lastWasBreak.
   */
  private boolean wrapPending;
  private boolean trailingSpace;
  private boolean fixedWidth;
  private Vector completedLines;
  public Vector items;
  private TextLine currentLine;
  private int currentWidth;
  /**
   * appendChar sets lastWasBreak; strings, raw chars and newLine clear it. breakAllowed lets
   * appendChar add at the start of a line and is set again only through newLine(true).
   */
  private boolean lastWasBreak = false;
  private boolean breakAllowed = true;

  public TextFlow( final TextBoxScreen fontProvider,
                   final int maxWidth,
                   final boolean wrapPending,
                   final boolean linebreak,
                   final boolean trailingSpace,
                   final boolean fixedWidth )
  {
    this.fontProvider = fontProvider;
    this.maxWidth = maxWidth;
    this.wrapPending = wrapPending;
    this.trailingSpace = trailingSpace;
    this.fixedWidth = fixedWidth;
    items = new Vector();
    completedLines = new Vector();
  }

  /**
   * Only completed lines are aligned; the line still being filled is left out until newLine or
   * commitLine adds it.
   */
  public final void alignLines( final int alignment ) {
    for( int i = 0, n = completedLines.size(); i < n; i++ ) {
      final TextLine line = ( TextLine )completedLines.elementAt( i );
      line.alignItems( alignment, maxWidth );
    }
  }

  public final TextLine[] getLines() {
    final TextLine[] result = new TextLine[ completedLines.size() ];
    completedLines.copyInto( result );
    return result;
  }

  public final void addSpaceChar() {
    // Either the space becomes an element in the emphasis 4 font, or it ends the line and lets
    // appendChar start the next one.
    if( trailingSpace ) {
      // append trailing space
      final Font font = fontProvider.getFont( 4 );
      final int spaceWidth = font.charWidth( ' ' );
      addToLine( TextElement.ofSpace( this.currentWidth, spaceWidth ), font.getHeight() );
    } else {
      newLine( true );
    }
  }

  public final void appendChar( final ComponentGroup owner,
                                final int offset,
                                final char ch )
  {
    // The char is skipped when it follows another appendChar char while wrapPending is set, and at
    // the start of a line unless that line came from newLine(true).
    if( !( lastWasBreak && wrapPending ) ) {
      if( this.currentWidth != 0 || breakAllowed ) {
        final int emphasis = owner == null ? 4 : owner.kind;
        final Font font = fontProvider.getFont( emphasis );
        final int charLen = font.charWidth( ch );
        // A char that does not fit starts a new line but is not placed on it, and lastWasBreak is
        // still set.
        if( this.currentWidth + charLen > maxWidth ) {
          newLine( false );
        } else {
          addSegment( this.currentWidth, charLen, font.getHeight(), emphasis, offset, offset + 1, owner );
        }
        lastWasBreak = true;
      }
    }
  }

  public final int appendString( ComponentGroup lastGroup,
                                 final int segmentStart,
                                 final int partEnd,
                                 final String string )
  {
    int emph = lastGroup == null ? 4 : lastGroup.kind;
    // Only text with no group or a kind 4 group qualifies; all-uppercase text then switches to
    // emphasis 5 and belongs to no group.
    if( fixedWidth && emph == 4 && MessageParser.isAllUpperCase( string ) ) {
      emph = 5;
      lastGroup = null;
    }
    layoutString( emph, segmentStart, partEnd, lastGroup, string );
    return partEnd;
  }

  public final void appendRawChar( final char ch ) {
    this.lastWasBreak = false;
    this.breakAllowed = false;
    // The smiley's own width and height are used instead of a font's; a marker wider than the room
    // left starts a new line first.
    final int len = Smileys.getSmileyWidth( ch );
    if( this.currentWidth + len > this.maxWidth ) {
      this.newLine( false );
    }
    addToLine( TextElement.ofMarker( this.currentWidth, len, ch ), Smileys.getSmileyHeight( ch ) );
  }

  public final ComponentGroup addFragment( final int kind, final String href ) {
    final ComponentGroup result = new ComponentGroup( fontProvider, kind, href );
    items.addElement( result );
    return result;
  }

  /**
   * An empty current line is neither added nor cleared; after a commit currentLine is null, so
   * newLine must run before more text is appended.
   */
  public final void commitLine() {
    if( currentWidth != 0 ) {
      completedLines.addElement( currentLine );
      currentLine = null;
    }
  }

  /////////////////////////////////////////

  private static int[] measureChars( final String part, final Font font ) {
    // Index 0 holds the total width and index i + 1 the width of char i, for example "ab" with
    // widths 5 and 6 gives {11, 5, 6}.
    int sum = 0;
    final int[] result = new int[ part.length() + 1 ];
    for( int i = 0, n = part.length(); i < n; i++ ) {
      final int charLen = font.charWidth( part.charAt( i ) );
      result[ i + 1 ] = charLen;
      sum += charLen;
    }
    result[ 0 ] = sum;
    return result;
  }

  private final void layoutString( final int emphasis,
                             final int segmentStart,
                             final int partEnd,
                             final ComponentGroup owner,
                             final String string )
  {
    lastWasBreak = false;
    breakAllowed = false;
    final Font font = fontProvider.getFont( emphasis );
    final int[] charLengths = measureChars( string, font );
    final int stringWidth = charLengths[ 0 ];
    final int height = font.getHeight();
    // A string no wider than maxWidth is never split; if it does not fit after the current
    // content, it moves whole to a new line.
    if( stringWidth <= maxWidth ) {
      if( currentWidth + stringWidth > maxWidth ) {
        newLine( false );
      }
      addSegment( currentWidth, stringWidth, height, emphasis, segmentStart, partEnd, owner );
    } else {
      int splitStart = 0;
      int cumlSplitLen = 0;
      for( int i = 0, n = string.length(); i < n; i++  ) {
        final int charLen = charLengths[ i + 1 ];
        // An empty line always takes the first char, even one wider than maxWidth. For example,
        // maxWidth 10, currentWidth 4 and five chars of width 3: chars 0 to 1 fill the line to 10,
        // then chars 2 to 4 go on the next line with width 9.
        if( currentWidth + cumlSplitLen == 0 || currentWidth + cumlSplitLen + charLen <= maxWidth ) {
          cumlSplitLen += charLen;
        } else {
          // When the first char already overflows a line that is not empty, this range is empty
          // and addSegment drops it, so only the line break happens.
          addSegment( currentWidth, cumlSplitLen, height, emphasis, segmentStart + splitStart, segmentStart + i, owner );
          newLine( false );
          splitStart = i;
          cumlSplitLen = charLen;
        }
      }
      if( splitStart < string.length() ) {
        addSegment( currentWidth, cumlSplitLen, height, emphasis, segmentStart + splitStart, partEnd, owner );
      }
    }
  }

  private final void addSegment( final int x,
                                 final int width,
                                 final int height,
                                 final int emphasis,
                                 final int segmentStart,
                                 final int partEnd,
                                 final ComponentGroup owner )
  {
    // Empty ranges are dropped. currentLine must exist here, since its top gives the element's y.
    if( segmentStart < partEnd ) {
      addToLine( TextElement.create( x,
                                     currentLine.top,
                                     width,
                                     height,
                                     emphasis,
                                     segmentStart,
                                     partEnd,
                                     owner ), height );
    }
  }

  private final void addToLine( final TextElement element, final int elemHeight ) {
    // addItem may merge the element into the previous item, but currentWidth still grows by the
    // element's pixelWidth either way.
    currentLine.addItem( element, elemHeight );
    // element.pixelWidth is counted as width here, as it is in TextLine.getWidth.
    currentWidth += element.pixelWidth;
  }

  /**
   * Adds the current line, if there is one, to completedLines, then starts the next line at that
   * line's top plus its height, for example top 12 and height 14 give 26. The parameter shadows
   * the field and is copied into it.
   */
  public final void newLine( final boolean breakAllowed ) {
    lastWasBreak = false;
    int y = 0;
    if( currentLine != null ) {
      y = currentLine.top + currentLine.height;
      completedLines.addElement( currentLine );
    }
    this.currentLine = new TextLine( y );
    this.currentWidth = 0;
    this.breakAllowed = breakAllowed;
  }
}
