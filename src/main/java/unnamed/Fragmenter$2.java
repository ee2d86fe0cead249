package unnamed;

public final class Fragmenter$2 {

    public int totalSize;
    public DataChunk[] chunks;
    public int received;

    private Fragmenter$2(Fragmenter parent) {
    }

    public Fragmenter$2(Fragmenter parent, Fragmenter$1 unused) {
        this(parent);
    }
}
