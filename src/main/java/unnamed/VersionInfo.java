package unnamed;

public final class VersionInfo {

    public final long timestamp;
    public final String name;

    public VersionInfo(String s, long l, boolean flag) {
        name = s;
        timestamp = l;
    }
}
