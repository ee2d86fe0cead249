package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LogEntry
    extends StorableRecord
{
    private String value;
    private String key;
    private int count;
    private long time;

    public LogEntry() {
    }

    public LogEntry(long timestamp, int count, String key, String value) {
        this.count = count;
        this.time = timestamp;
        this.key = key;
        // Values longer than 200 chars keep only their first 200; null stays null.
        this.value = (value == null || value.length() <= 200) ? value : value.substring(0, 200);
    }

    public final String getRecordId() {
        return null;
    }

    public final void writeTo(DataOutputStream o)
        throws IOException
    {
        // The order count, time, key, value must match readFrom, or stored records read back
        // misaligned.
        o.writeInt(count);
        o.writeLong(time);
        writeString(o, key);
        writeString(o, value);
    }

    public final void readFrom(DataInputStream i)
        throws IOException
    {
        count = i.readInt();
        time = i.readLong();
        key = readString(i);
        value = readString(i);
    }

}
