/*
 * Stores a byte array under a numeric id, with the id's decimal string serving as the record key.
 * The stream layout is the long id, an int length, then the bytes. readFrom replaces both fields,
 * and writeTo needs data to be set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Binary data persisted under a numeric key.
 */
public final class BinaryPart extends StorableRecord {
    public byte[] data = null;

    private long id = 0;

    public BinaryPart() {
    }

    public BinaryPart(long newId, byte[] newData) {
        id = newId;
        data = newData;
    }

    public final String getRecordId() {
        return String.valueOf(id);
    }

    public final void readFrom(DataInputStream input) throws IOException {
        id = input.readLong();
        data = new byte[input.readInt()];
        input.readFully(data);
    }

    public final void writeTo(DataOutputStream output) throws IOException {
        output.writeLong(id);
        output.writeInt(data.length);
        output.write(data);
    }
}
