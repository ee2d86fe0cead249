package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * An open record store holding the records of one class, whose name is the handle's name. Each
 * record is stored as its record id (empty when it has none) followed by the record's own bytes;
 * the ids are indexed on opening. A record read or added is kept by its id, and later reads
 * return that same object.
 */
public final class StoreHandle {
    private String name;
    private RecordStore store;

    /** Record id -> record store record number. */
    private Hashtable index = new Hashtable();

    /** Record id -> the record read or added under it. */
    private Hashtable kept = new Hashtable();

    public StoreHandle(final String name, final RecordStore store) throws WrappedException {
        this.name = name;
        this.store = store;
        try {
            final int[] numbers = recordNumbers();
            for (int i = 0; i < numbers.length; i++) {
                final String id = StorableRecord.readString(
                    new DataInputStream(new ByteArrayInputStream(store.getRecord(numbers[i]))));
                if (id != null) {
                    index.put(id, new Integer(numbers[i]));
                }
            }
        } catch (final Throwable t) {
            throw new WrappedException("read store failed: " + name, t);
        }
    }

    /**
     * Stores the record in place of the one with the same id; a record without id is added.
     * @return true if the record was added, false if it replaced one
     */
    public synchronized boolean add(final StorableRecord entry) throws WrappedException {
        try {
            final String id = entry.getRecordId();
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(buffer);
            StorableRecord.writeString(out, id);
            entry.writeTo(out);
            out.close();
            final byte[] data = buffer.toByteArray();
            final Integer number = id == null ? null : (Integer) index.get(id);
            if (number != null) {
                store.setRecord(number.intValue(), data, 0, data.length);
                kept.put(id, entry);
                return false;
            }
            final int added = store.addRecord(data, 0, data.length);
            if (id != null) {
                index.put(id, new Integer(added));
                kept.put(id, entry);
            }
            return true;
        } catch (final Throwable t) {
            throw new WrappedException("add record failed: " + name, t);
        }
    }

    /**
     * @return the stored record with the entry's id, or null
     */
    public synchronized StorableRecord get(final StorableRecord entry) throws WrappedException {
        final String id = entry.getRecordId();
        final Integer number = id == null ? null : (Integer) index.get(id);
        if (number == null) {
            return null;
        }
        try {
            return read(number.intValue());
        } catch (final Throwable t) {
            throw new WrappedException("read record failed: " + name, t);
        }
    }

    /**
     * Deletes the record with the entry's id.
     * @return the deleted record, or null if none was stored
     */
    public synchronized StorableRecord remove(final StorableRecord entry) throws WrappedException {
        final StorableRecord stored = get(entry);
        if (stored != null) {
            final Integer number = (Integer) index.remove(entry.getRecordId());
            kept.remove(entry.getRecordId());
            try {
                store.deleteRecord(number.intValue());
            } catch (final Throwable t) {
                throw new WrappedException("delete record failed: " + name, t);
            }
        }
        return stored;
    }

    /**
     * @return all records, oldest first
     */
    public synchronized StorableRecord[] getAll() throws WrappedException {
        try {
            final int[] numbers = recordNumbers();
            final StorableRecord[] records = new StorableRecord[numbers.length];
            for (int i = 0; i < numbers.length; i++) {
                records[i] = read(numbers[i]);
            }
            return records;
        } catch (final Throwable t) {
            throw new WrappedException("read records failed: " + name, t);
        }
    }

    public synchronized void close() throws WrappedException {
        try {
            store.closeRecordStore();
        } catch (final Throwable t) {
            throw new WrappedException("close store failed: " + name, t);
        }
    }

    /**
     * The record kept under the stored id, else the record read into a new object of the store's
     * class (and kept when it has an id).
     */
    private StorableRecord read(final int number) throws Exception {
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(number)));
        final String id = StorableRecord.readString(in);
        StorableRecord record = id == null ? null : (StorableRecord) kept.get(id);
        if (record == null) {
            record = (StorableRecord) Class.forName(name).newInstance();
            record.readFrom(in);
            if (id != null) {
                kept.put(id, record);
            }
        }
        return record;
    }

    /**
     * The store's record numbers in ascending order, which is the order they were added.
     */
    private int[] recordNumbers() throws Exception {
        final RecordEnumeration e = store.enumerateRecords(null, null, false);
        final int[] numbers = new int[e.numRecords()];
        for (int i = 0; i < numbers.length; i++) {
            int n = e.nextRecordId();
            int j = i;
            for (; j > 0 && numbers[j - 1] > n; j--) {
                numbers[j] = numbers[j - 1];
            }
            numbers[j] = n;
        }
        e.destroy();
        return numbers;
    }
}
