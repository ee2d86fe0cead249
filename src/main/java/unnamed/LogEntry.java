package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LogEntry
    extends StorableRecord
{
    private String text;
    private String source;
    private int level;
    private long time;

    public LogEntry() {
    }

    public LogEntry(long timestamp, int level, String source, String text) {
        this.level = level;
        this.time = timestamp;
        this.source = source;
        // Texts longer than 200 chars keep only their first 200; null stays null.
        this.text = (text == null || text.length() <= 200) ? text : text.substring(0, 200);
    }

    public final String getRecordId() {
        return null;
    }

    public final void writeTo(DataOutputStream o)
        throws IOException
    {
        // The order level, time, source, text must match readFrom, or stored records read back
        // misaligned.
        o.writeInt(level);
        o.writeLong(time);
        writeString(o, source);
        writeString(o, text);
    }

    public final void readFrom(DataInputStream i)
        throws IOException
    {
        level = i.readInt();
        time = i.readLong();
        source = readString(i);
        text = readString(i);
    }

}
