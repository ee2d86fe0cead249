/*
 * Immutable name and timestamp pair. The constructor's boolean argument is not stored.
 */
package unnamed;

public final class VersionInfo {

    public final long timestamp;
    public final String name;

    public VersionInfo(String name, long timestamp, boolean flag) {
        this.name = name;
        this.timestamp = timestamp;
    }
}
