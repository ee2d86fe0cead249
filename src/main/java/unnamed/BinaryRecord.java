/*
 * Holds a numeric key and a raw byte payload, stored as a long, an int length, then the bytes.
 * readFrom reads them back in the same order that writeTo writes them. getRecordId returns the key
 * as decimal text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BinaryRecord
    extends StorableRecord {

    public byte[] data = null;

    private long key = 0L;

    public BinaryRecord() {
    }

    public BinaryRecord(long id, byte[] data) {
        this.key = id;
        this.data = data;
    }

    public final String getRecordId() {
        return String.valueOf(key);
    }

    public final void readFrom(DataInputStream in) throws IOException {
        key = in.readLong();
        data = readBytes(in, in.readInt());
    }

    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid data length: " + length);
        }

        // The chunk is capped at 4096 bytes, so a large declared length is not allocated up front.
        // The output grows only as bytes actually arrive, and a length of 0 skips the loop and
        // returns an empty array.
        byte[] chunk = new byte[Math.min(length, 4096)];
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
        int remaining = length;

        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));

            // A negative read means the stream ended before the declared length was reached, so
            // the record is truncated.
            if (n < 0) {
                throw new EOFException();
            }

            buf.write(chunk, 0, n);
            remaining -= n;
        }

        return buf.toByteArray();
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeLong(key);
        // data must be non-null here.
        out.writeInt(data.length);
        out.write(data);
    }
}
