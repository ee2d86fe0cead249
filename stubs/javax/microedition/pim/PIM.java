/*
 * Stand-in for the JSR-75 PIM phone book, which MicroEmulator lacks. It serves one read-only
 * contact list read from a plain text file: the file named by the system property
 * "pim.phonebook" (default "phonebook.txt"), one contact a line, "Name;number;number...".
 * Only the members the application calls are here.
 */
package javax.microedition.pim;

public abstract class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static PIM instance;

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new PIM() {
                public PIMList openPIMList(int type, int mode) throws PIMException {
                    if (type != CONTACT_LIST) {
                        throw new PIMException("List type not supported: " + type);
                    }
                    return new ContactList(System.getProperty("pim.phonebook", "phonebook.txt"));
                }
            };
        }
        return instance;
    }

    public abstract PIMList openPIMList(int type, int mode) throws PIMException;
}
