/*
 * Parses style values from text, looked up by style name. A static table maps each supported name
 * to a StyleMeta whose kind picks the parser, which yields a String, an Integer, an int[] or a
 * Font. Colors and int lists are read as hex, enum styles go through StyleEnumMeta, and fonts come
 * from either one text type name or a face, style and size triple. An unknown name or a bad font
 * spec throws IllegalStateException, and bad hex throws the NumberFormatException from
 * Integer.parseInt.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class StyleRegistry {

  public static Object parseValue( final String styleName, final String encoded ) {
    final StyleMeta meta = ( StyleMeta )styleMap.get( styleName );
    if( meta == null ) {
      throw new IllegalStateException( "Unsupported style \"" + styleName + "\"" );
    }
    final Object result;
    switch( meta.kind ) {
      case StyleMeta.STR:
        result = encoded;
        break;
      case StyleMeta.INT:
        // Hex with no prefix, for example "ff0000" gives 16711680; the word no_color maps to
        // PropertyBag.NOT_SET, which GraphicsContext treats as "skip drawing".
        result = new Integer( "no_color".equals( encoded )
                              ? PropertyBag.NOT_SET
                              : Integer.parseInt( encoded, 16 ) );
        break;
      case StyleMeta.INTS: {
          final Vector values = new Vector();
          // Each comma-separated token is hex, for example "ff,a0" gives {255, 160}.
          final DelimitedTokenizer tok = new DelimitedTokenizer( encoded, ",", false );
          while( tok.hasMoreElements() ) {
            final String token = tok.nextToken();
            values.addElement( new Integer( Integer.parseInt( token, 16 ) ) );
          }
          final int[] arr = new int[ values.size() ];
          for( int i = 0, n = values.size(); i < n; i++ ) {
            arr[ i ] = ( ( Integer ) values.elementAt( i ) ).intValue();
          }
          result = arr;
        }
        break;
      case StyleMeta.ENUM:
        // The cast holds because the only ENUM-kind entry in styleMap, borderStyle, is a
        // StyleEnumMeta.
        result = new Integer( ( ( StyleEnumMeta )meta ).toValue( encoded ) );
        break;
      case StyleMeta.FONT:
        result = parseFont( encoded );
        break;
      default:
        throw new IllegalStateException( "Missed case \"" + styleName + "\"" );
    }
    return result;
  }

  private static Font parseFont( final String encoded ) {
    // font=<face>, <style>*, <size>
    Font font;
    final Vector fontValue = new Vector();
    final DelimitedTokenizer tok = new DelimitedTokenizer( encoded, ",", false );
    while( tok.hasMoreElements() ) {
      fontValue.addElement( tok.nextToken() );
    }
    // A single token is either the word default or a whole text type name such as static_text.
    if( fontValue.size() == 1 ) {
      if( "default".equals( encoded ) ) {
        font = Font.getDefaultFont();
      } else {
        font = Font.getFont( textType.toValue( encoded ) );
      }
    } else if( fontValue.size() == 3 ) {
      // Three tokens are face, style and size, for example "system,bold|italic,large"; the style
      // token may join names with '|'. Any other token count throws.
      font = Font.getFont( fontFace.toValue( ( String )fontValue.elementAt( 0 ) ),
                           fontStyle.toValue( ( String )fontValue.elementAt( 1 ) ),
                           fontSize.toValue( ( String )fontValue.elementAt( 2 ) ) );
    } else {
      throw new IllegalStateException( encoded );
    }
    return font;
  }

  private static final Hashtable styleMap = new Hashtable(); // <String styleName, StyleMeta styleMeta>

  private static final StyleEnumMeta fontFace
    = new StyleEnumMeta( StyleMeta.ENUM,
                         false,
                         new String[]{ "system", "monospace", "proportional" },
                         new int[]{ Font.FACE_SYSTEM, Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL } );
  private static final StyleEnumMeta fontStyle
    = new StyleEnumMeta( StyleMeta.ENUM,
                         true,
                         new String[]{ "plain", "bold", "italic", "underlined" },
                         new int[]{ Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC, Font.STYLE_UNDERLINED } );
  private static final StyleEnumMeta fontSize
    = new StyleEnumMeta( StyleMeta.ENUM,
                         false,
                         new String[]{ "small", "medium", "large" },
                         new int[]{ Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE } );
  private static final StyleEnumMeta textType
    = new StyleEnumMeta( StyleMeta.ENUM,
                         false,
                         new String[]{ "input_text", "static_text" },
                         new int[]{ Font.FONT_INPUT_TEXT, Font.FONT_STATIC_TEXT } );
  /**
   * Must stay above the static block that registers it, because static initializers run in text
   * order and it would still be null there if moved below.
   */
  private static final StyleEnumMeta borderStyle
    = new StyleEnumMeta( StyleMeta.ENUM,
                         false,
                         new String[]{ "rect", "round_rect", "no_border" },
                         new int[]{ 0, 1, 2 } );

  static {
    // One meta object is shared by all names of the same kind, since a StyleMeta holds only its
    // kind.
    final StyleMeta colorMeta = new StyleMeta( StyleMeta.INT );
    final StyleMeta intsMeta = new StyleMeta( StyleMeta.INTS );
    final StyleMeta fontMeta = new StyleMeta( StyleMeta.FONT );
    styleMap.put( "bg.color", colorMeta );
    styleMap.put( "fg.color", colorMeta );
    styleMap.put( "bg.focus.color", colorMeta );
    styleMap.put( "fg.focus.color", colorMeta );
    styleMap.put( "border.color", colorMeta );
    styleMap.put( "border.focus.color", colorMeta );
    styleMap.put( "link.bg.color", colorMeta );
    styleMap.put( "link.fg.color", colorMeta );
    styleMap.put( "link.bg.focus.color", colorMeta );
    styleMap.put( "link.fg.focus.color", colorMeta );
    styleMap.put( "border.style", borderStyle );
    styleMap.put( "scrollbar.colors", intsMeta );
    styleMap.put( "scrollbar.nob.colors", intsMeta );
    styleMap.put( "font", fontMeta );
    styleMap.put( "link.font", fontMeta );
    styleMap.put( "emphasis.font", fontMeta );
  }
}
