/*
 * Persists two counters in one record, one used to issue ids and one holding the last accepted
 * incoming id. Each static operation loads the record, changes a counter and saves it again, under
 * the class lock.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RuntimeState extends StorableRecord {

    private long lastMessageId, lastIssuedId;

    public final String getRecordId() {
        return "Runtime";
    }

    /**
     * The write order must match readFrom exactly, since the record is two raw longs.
     */
    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeLong(this.lastMessageId);
        out.writeLong(this.lastIssuedId);
    }

    public final void readFrom(DataInputStream in) throws IOException {
        this.lastMessageId = in.readLong();
        this.lastIssuedId = in.readLong();
    }

    /**
     * The incremented value is saved before it is returned.
     */
    public static synchronized long nextId() {
        RuntimeState r = load();
        r.lastIssuedId++;
        save(r);
        return r.lastIssuedId;
    }

    /**
     * Only ids strictly greater than the stored one pass; with 41 stored, 40 and 41 are rejected
     * and leave state untouched, while 42 is accepted and saved.
     */
    public static synchronized boolean acceptId(long id) {
        RuntimeState r = load();
        if (r.lastMessageId >= id) {
            AppLog.warn("Detected duplicate message: " + id);
            return false;
        }
        r.lastMessageId = id;
        save(r);
        return true;
    }

    private static RuntimeState load() {
        try {
            // A null result means no record exists yet; the issued counter is then seeded from the
            // current clock in milliseconds.
            RuntimeState r = (RuntimeState)Bootstrap.getRecordStore().getRecord(new RuntimeState());
            if (r == null) {
                r = new RuntimeState();
                r.lastIssuedId = System.currentTimeMillis();
                r.lastMessageId = 0;
                save(r);
            }
            return r;
        } catch (Throwable e) {
            // Any failure, including one from save, surfaces as an unchecked exception carrying
            // only the cause's text.
            throw new IllegalStateException("Unable to restore runtime data: " + e);
        }
    }

    private static void save(RuntimeState r) {
        try {
            Bootstrap.getRecordStore().addRecord(r);
        } catch (Throwable e) {
            throw new IllegalStateException("Unable to store runtime data: " + e);
        }
    }
}
