/*
 * Checked exception with no members; only its type carries meaning.
 */
package unnamed;

public final class AbortException extends Exception {
}
