package unnamed;

public final class Fragmenter$2 {

    public int totalSize;
    public MessageFragment[] chunks;
    public int received;

    private Fragmenter$2(Object parent) {
    }

    public Fragmenter$2(Object parent, Fragmenter$1 unused) {
        this(parent);
    }
}
