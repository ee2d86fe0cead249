/*
 * Returns its int argument unchanged.
 */
package unnamed;

public final class Ints {
	
	public static int identity(int v) {
		return v;
	}

}
