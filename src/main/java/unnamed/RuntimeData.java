/*
 * Persists two counters as a "Runtime" record: the highest incoming message id accepted and a
 * counter for outgoing messages. nextCounter and acceptIncomingId each load the record, update it
 * and save it, and are synchronized on the class so concurrent calls cannot interleave. On first
 * use the send counter starts at the current time in milliseconds. Store failures surface as
 * IllegalStateException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RuntimeData extends SerialObject {
    private long lastReceivedId;
    private long sendCounter;

    public String getTypeId() {
	return "Runtime";
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeLong(this.lastReceivedId);
        out.writeLong(this.sendCounter);
    }

    /**
     * Fields are read in the same order write emits them; changing one order without the other
     * swaps the values.
     */
    public void read(DataInputStream in) throws IOException {
        this.lastReceivedId = in.readLong();
        this.sendCounter = in.readLong();
    }

    public synchronized static long nextCounter() {
        RuntimeData stored = RuntimeData.load();
        stored.sendCounter++;
        RuntimeData.save(stored);
        return stored.sendCounter;
    }

    public synchronized static boolean acceptIncomingId(long id) {
        RuntimeData stored = RuntimeData.load();
        // Ids must strictly increase: with 10 stored, 9 and 10 are refused and 11 is accepted and
        // saved.
        if (stored.lastReceivedId >= id) {
            Logger.warn("Detected duplicate message: " + id);
            return false;
        }
        stored.lastReceivedId = id;
        RuntimeData.save(stored);
        return true;
    }

    private static RuntimeData load() {
        try {
            RuntimeData rd = (RuntimeData)
                        App.getStore().loadRecord(new RuntimeData());
            if (rd == null) {
                rd = new RuntimeData();
                rd.sendCounter = System.currentTimeMillis();
                rd.lastReceivedId = 0;
                RuntimeData.save(rd);
            }
            return rd;
        } catch (Throwable e) {
            throw new IllegalStateException("Unable to restore runtime data: " + e);
        }
    }

    private static void save(RuntimeData rd) {
        try {
            App.getStore().saveRecord(rd);
        } catch (Throwable e) {
            throw new IllegalStateException("Unable to store runtime data: " + e);
        }
    }

}
