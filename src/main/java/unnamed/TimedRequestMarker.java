/*
 * An empty class; TimeoutTask's public constructor takes one and ignores it.
 */
package unnamed;

public final class TimedRequestMarker {}
