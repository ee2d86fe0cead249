/* Part of the JSR-75 PIM stand-in (see PIM.java): the contacts of the phone-book file. */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public class ContactList implements PIMList {
    private final String file;

    ContactList(String file) {
        this.file = file;
    }

    public Enumeration items() throws PIMException {
        Vector contacts = new Vector();
        if (!new File(file).exists()) {
            // No file: an empty phone book.
            return contacts.elements();
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        contacts.addElement(new Contact(line.split(";")));
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new PIMException("Cannot read phone book " + file + ": " + e.getMessage());
        }
        return contacts.elements();
    }

    /**
     * This does nothing, so the list stays usable after closing, whereas in JSR-75 any later call
     * on a closed list throws PIMException.
     */
    public void close() {
    }
}
