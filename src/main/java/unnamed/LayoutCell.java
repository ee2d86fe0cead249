package unnamed;

/**
 * One cell of a FlexLayout row. type: 0 fits its content, 1 fills what is left, 2 is value pixels
 * wide, 3 is value percent wide. flags: 4 left, 8 right, otherwise centred; 16 top, 32 bottom,
 * otherwise middle.
 */
public final class LayoutCell {
    public final int type;
    public final int value;
    public final int flags;

    public LayoutCell(int type, int value, int flags) {
        this.type = type;
        this.value = value;
        this.flags = flags;
    }
}
