/* Part of the JSR-75 PIM stand-in (see PIM.java): one phone-book line, a name and numbers. */
package javax.microedition.pim;

public class Contact {
    public static final int FORMATTED_NAME = 105;
    public static final int TEL = 115;

    private final String[] fields;

    Contact(String[] fields) {
        this.fields = fields;
    }

    public int countValues(int field) {
        return field == FORMATTED_NAME ? 1 : fields.length - 1;
    }

    public String getString(int field, int index) {
        return (field == FORMATTED_NAME ? fields[0] : fields[index + 1]).trim();
    }
}
