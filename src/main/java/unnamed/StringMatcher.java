/*
 * Declares one test of whether a given text satisfies a matching condition.
 */
package unnamed;

public interface StringMatcher {
   public boolean matches(String text);
}
