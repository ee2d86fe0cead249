/* Part of the JSR-75 PIM stand-in (see PIM.java). */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    Enumeration items() throws PIMException;

    void close() throws PIMException;
}
