package unnamed;

/**
 * Says how a style's string value is parsed. kind picks the branch in StyleRegistry.parseValue.
 */
public class StyleMeta {

  public final int kind; // one of STR, INT, INTS, FONT, ENUM

  public StyleMeta( int kind ) {
    this.kind = kind;
  }

  /**
   * Kind codes must stay distinct because they are switch labels.
   */
  static final int INT   = 0x0001; // single int hex arg
  static final int INTS  = 0x0002; // int hex tuple arg
  static final int STR   = 0x0003; // single string arg
  static final int ENUM  = 0x0004; // enum arg, a '|' separated list when combinable
  static final int FONT  = 0x0005; // font spec arg
}
