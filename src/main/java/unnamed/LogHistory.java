package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Persists log messages.
 */
public final class LogHistory extends StorableRecord {

    private Vector entries = new Vector();

    private boolean saving = false;

    public LogHistory() {
    }

    /**
     * {@inheritDoc}
     */
    public String getRecordId() {
        // The fixed id keeps the whole history in one record.
        return "LogHistorySingletonID";
    }

    /**
     * Add new message.
     * @param record the new entry
     */
    private synchronized void addEntry(final LogEntry record) {
        // Trimming runs before adding, so the list holds up to max+1 entries. With the default of
        // 20, that is 21.
        final int max = ConfigManager.getInt("Log.RMSHistory.size", 20);
        while (this.entries.size() > max) {
            this.entries.removeElementAt(0);
        }
        this.entries.addElement(record);
    }

    /**
     * Add message to persistence.
     * @param timestamp moment of message
     * @param level log level
     * @param from source
     * @param text message text
     */
    public void logMessage(final long timestamp, final int level, final String from, final String text) {
        addEntry(new LogEntry(timestamp, level, from, text));
        persist();
    }

    /**
     * {@inheritDoc}
     */
    public void writeTo(final DataOutputStream out) throws IOException {
        writeList(out, this.entries);
    }

    /**
     * {@inheritDoc}
     */
    public void readFrom(final DataInputStream din) throws IOException {
        this.entries = readList(din, new LogEntry());
    }

    /**
     * Save guard.
     */
    private synchronized void persist() {
        // synchronized is reentrant, so logging that happens while saving re-enters on the same
        // thread. This flag makes such nested saves return at once.
        if (this.saving)
            return;
        try {
            this.saving = true;
            Bootstrap.getRecordStore().addRecord(this);
        }
        catch (final WrappedException e) {
            ScreenManager.showAlert("Error", LocalizedText.ofKey("Error.LogSaveError"),
                    -2, null);
        }
        finally {
            this.saving = false;
        }
    }
}
