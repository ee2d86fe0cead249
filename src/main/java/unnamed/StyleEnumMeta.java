/*
 * Maps names to int values for an enum style. A plain style takes one name for its value; a
 * combinable style takes a '|'-separated list and ORs the values together. The constructor rejects
 * missing, empty or mismatched arrays and keeps its own copy of the values.
 */
package unnamed;

public final class StyleEnumMeta extends StyleMeta {

  public StyleEnumMeta( final int type,
                        final boolean combinable,
                        final String[] names,
                        final int[] values )
  {
    super( type );
    if( names == null || values == null || names.length == 0 || names.length != values.length ) {
      throw new IllegalStateException( "Illegal definition StyleEnumMeta " + type );
    }
    this.combinable = combinable;
    this.names = names;
    this.values = new int[ names.length ];
    for( int i = 0, n = names.length; i < n; i ++ ) {
      this.values[ i ] = values[ i ];
    }
  }

  public final int toValue( final String encoded ) {
    int result;
    if( combinable ) {
      result = 0;
      // With the font style table, "bold|italic" gives STYLE_BOLD | STYLE_ITALIC = 1 | 2 = 3; an
      // unknown token throws with the whole input as the message.
      final DelimitedTokenizer tok = new DelimitedTokenizer( encoded, "|", false );
      while( tok.hasMoreElements() ) {
        final String token = tok.nextToken();
        boolean found = false;
        for( int i = 0, n= names.length; i < n; i++ ) {
          if( names[ i ].equals( token ) ) {
            result |= values[ i ];
            found = true;
            break;
          }
        }
        if( !found ) {
          throw new IllegalStateException( encoded );
        }
      }
    } else {
      for( int i = 0, n = names.length; i < n; i ++ ) {
        if( names[ i ].equals( encoded ) ) {
          return values[ i ];
        }
      }
      // A plain style's input must match one name exactly, or the IllegalStateException is thrown.
      throw new IllegalStateException( encoded );
    }
    return result;
  }

  public final String toString() {
    final StringBuffer buf = new StringBuffer( 91 );
    for( int i = 0, n = names.length; i < n; i ++ ) {
      if( i > 0 ) {
        buf.append( ", " );
      }
      buf.append( values[ i ] );
    }
    buf.append( "]" );
    return buf.toString();
  }

  public final String[] names;
  public final int[] values;
  public final boolean combinable;
}
