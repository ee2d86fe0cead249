package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Abstraction for MIDP record store.
 * 
 * <p>Keeps track of all opened stores.</p>
 */
public final class RecordStoreManager
{
    /**
     * Open stores.
     */
    private Hashtable stores;

    /**
     * Namespace prefix.
     */
    private String prefix;

    /**
     * Ctor.
     * @throws WrappedException on failure
     */
    public RecordStoreManager() throws WrappedException
    {
        this.stores = new Hashtable();
        // Map keys are record class names. Device store names are those keys with prefix.length()
        // leading characters cut off, so record classes must start with the prefix.
        this.prefix = "unnamed.";

        // Without a package in class names no prefix is used
        final String classname = getClass().getName();
        // A class without a package means the prefix is empty, and store names equal the class
        // names.
        if (classname.indexOf(".") == -1)
        {
            this.prefix = "";
        }

        // Open any existing stores.
        final String[] oldStores = RecordStore.listRecordStores();
        for (int i = 0; oldStores != null && i < oldStores.length; i++)
        {
            // Existing stores are opened under prefix + name, so getStore finds them by class
            // name.
            openStore(this.prefix + oldStores[i]);
        }
    }

    /**
     * Create and store new record.
     * @param entry record to store
     * @return result of the store
     * @throws WrappedException on failure
     */
    public boolean addRecord(final StorableRecord entry) throws WrappedException
    {
        return getStore(entry).add(entry);
    }

    /**
     * Load record from store.
     * @param entry proxy to load
     * @return loaded record
     * @throws WrappedException on failure
     */
    public StorableRecord getRecord(final StorableRecord entry) throws WrappedException
    {
        return getStore(entry).get(entry);
    }

    /**
     * Delete record by ID.
     * @param entry record or proxy carrying the ID
     * @return deleted record, or null if none was stored
     * @throws WrappedException on failure
     */
    public StorableRecord removeRecord(final StorableRecord entry) throws WrappedException
    {
        return getStore(entry).remove(entry);
    }

    /**
     * Read all records of the given store.
     * @param entry prototype/proxy
     * @return array of records
     * @throws WrappedException on failure
     */
    public StorableRecord[] getAllRecords(final StorableRecord entry) throws WrappedException
    {
        return getStore(entry).getAll();
    }

    /**
     * Delete the store of the given record type and reopen it empty.
     * @param entry prototype/proxy
     * @throws WrappedException on failure
     */
    public void clearStore(final StorableRecord entry) throws WrappedException
    {
        // This drops the whole store of the record's type, not a single record, and then reopens
        // it empty.
        removeStore(entry);
        getStore(entry);
    }

    /**
     * Remove any data.
     */
    public void clearAll()
    {
        final String[] oldStores = RecordStore.listRecordStores();
        for (int i = 0; oldStores != null && i < oldStores.length; i++)
        {
            // Cached handles are removed and closed first. Close and delete failures are ignored,
            // so clearing goes on through every listed store.
            final StoreHandle hdl = (StoreHandle) this.stores.remove(this.prefix + oldStores[i]);
            if (hdl != null)
            {
                try
                {
                    hdl.close();
                }
                catch (final WrappedException e)
                {
                    // Irrelevant here
                }
            }
            try
            {
                RecordStore.deleteRecordStore(oldStores[i]);
            }
            catch (final Throwable t)
            {
                // Ignore
            }
        }
    }

    /**
     * Get or open the store for the given record.
     * @param entry prototype record
     * @return store handle
     * @throws WrappedException on error
     */
    private StoreHandle getStore(final StorableRecord entry) throws WrappedException
    {
        synchronized (this.stores)
        {
            final String key = entry.getClass().getName();
            StoreHandle rs = (StoreHandle) this.stores.get(key);
            if (rs == null)
            {
                // A missing store is created on open.
                rs = openStore(key);
            }
            return rs;
        }
    }

    /**
     * Remove reference for given entry.
     * @param entry prototype
     * @throws WrappedException on failure
     */
    private void removeStore(final StorableRecord entry) throws WrappedException
    {
        try
        {
            // getStore may open the store just to close it. Any failure is wrapped in
            // WrappedException.
            getStore(entry).close();
            final String key = entry.getClass().getName();
            this.stores.remove(key);
            RecordStore.deleteRecordStore(key.substring(this.prefix.length()));
        }
        catch (final Throwable t)
        {
            throw new WrappedException("delete store failed", t);
        }
    }

    /**
     * Open store.
     * @param key namespace key
     * @return store handle
     * @throws WrappedException on failure
     */
    private StoreHandle openStore(final String key) throws WrappedException
    {
        try
        {
            final RecordStore rs = RecordStore.openRecordStore(key.substring(this.prefix.length()), true);
            final StoreHandle hdl = new StoreHandle(key, rs);
            this.stores.put(key, hdl);
            return hdl;
        }
        catch (final Throwable t)
        {
            throw new WrappedException("open store failed", t);
        }
    }

    /**
     * Close all stores.
     * @param delete flag indication if persistence should be removed
     */
    private static void closeStores(boolean delete)
    {
        final String[] oldStores = RecordStore.listRecordStores();
        for (int i = 0; oldStores != null && i < oldStores.length; ++i)
        {
            try
            {
                // MIDP counts opens per store, and a store can be deleted only when that count
                // reaches zero. Closing until RecordStoreNotOpenException releases every open,
                // including this one. This static path does not touch a manager's cached handles.
                final RecordStore rs = RecordStore.openRecordStore(oldStores[i], true);
                try
                {
                    while (true)
                    {
                        rs.closeRecordStore();
                    }
                }
                catch (final RecordStoreNotOpenException e)
                {
                    if (delete)
                    {
                        RecordStore.deleteRecordStore(oldStores[i]);
                    }
                }
            }
            catch (final RecordStoreException e)
            {
                ;// Ignore.
            }
        }
    }

    /**
     * Delete all stores.
     */
    public static void deleteAllStores()
    {
        closeStores(true);
    }

    /**
     * Close all stores.
     */
    public void closeAllStores()
    {
        closeStores(false);
    }
}
