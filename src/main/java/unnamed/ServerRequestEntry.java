package unnamed;

import java.util.Hashtable;

/**
 * One command of a ServerRequest: its type and its parameters.
 */
public final class ServerRequestEntry {
    public int type;
    public Hashtable params = new Hashtable();
}
