package unnamed;

public final class Fragmenter$1 {
}
