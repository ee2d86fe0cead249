/*
 * A plain holder that pairs an int code with a label string.
 */
package unnamed;

public final class KeyedValue {

  public int code;
  public String label;

  public KeyedValue( final int code, final String label ) {
    this.code = code;
    this.label = label;
  }
}
