/*
 * Keeps named byte arrays in one MIDP record store, with record 1 holding an index that maps each
 * name to the record id of its value. ensureLoaded reads the index lazily on the first get or put,
 * and saveIndex rewrites it when a new name is added. Record access goes through openStore, which
 * caches the open store, and releaseStore, which may close it after each call. When dirty is set,
 * recover copies every value out, deletes the store and writes the values back. A static helper
 * writes one buffer as the single record of another store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

import velvanix.Velvanix;

public final class Storage {
    private String name;

    private RecordStore recordStore;

    private Hashtable index;
    private boolean dirty;

    /**
     * Close failures are ignored so that cleanup in finally blocks cannot throw.
     */
    private static void closeStore(RecordStore store)
    {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
                // nothing to do
            }
        }
    }		// closeStore(RecordStore)

    
    public static boolean writeStore(String recordStoreName, ByteStore byteStore)
    {
        return writeRecordStore(recordStoreName, byteStore.getBuffer(), 0, byteStore.getCount());
    }		

   
    /**
     * Opens or creates the store; an empty store gets the bytes as a new record, otherwise record
     * 1 is overwritten. The store is closed on every path, and a RecordStoreException is logged
     * and yields false.
     */
    private static boolean writeRecordStore(String recordStoreName, byte[] b, int offset,
int length)
    {
        boolean rc = false;
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            if (recordStore == null) {
                return rc;
            }
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(b, offset, length);
            } else {
                recordStore.setRecord(1, b, offset, length);
            }
        } catch (RecordStoreException e) {
            Env.logError(recordStoreName + ": " + e);
            return rc;
        } finally {
            closeStore(recordStore);
        }

        return true;
    }		// writeRecordStore(String, byte[], int, int)


    public static String[] listStores()
    {
        return RecordStore.listRecordStores();
    }		// listStores(void)


    private static void deleteStore(String recordStoreName)
    {
        try {
            RecordStore.deleteRecordStore(recordStoreName);
        } catch (RecordStoreException e) {
            Env.logError(recordStoreName + " " + e);
        }
    }		// deleteStore(String)


    public Storage(String name)
    {
        this.name = name;
    }			// new Storage(String)


    /**
     * Returns null when the name is not indexed or its record cannot be read.
     */
    public final synchronized byte[] get(String name)
    {
        
        byte[] rc = null;
        ensureLoaded();

        Integer recordIdObj = (Integer) index.get(name);

        
        if (recordIdObj != null) {
            rc = readRecord(recordIdObj.intValue());
        }        

        return rc;
    }		//get(String)


    /**
     * A known name overwrites its existing record and leaves the index unchanged. A new name gets
     * a fresh record; only a positive id from addRecord is entered in the index, which is then
     * saved, and the result reflects that index write.
     */
    private synchronized boolean put(String name, byte[] b, int length)
    {
        
        boolean rc = false;
        ensureLoaded();

        Integer recordIdObj = (Integer) index.get(name);

        if (recordIdObj != null) {
            rc = writeRecord(recordIdObj.intValue(), b, length);
        } else {
            int recordId = addRecord(b, length);
            if (recordId > 0) {
                index.put(name, new Integer(recordId));
                rc = saveIndex();
            }
        }
        
        return rc;
    }		// put(String, byte[], int)


    private boolean putWhole(String name, byte[] b)
    {
       return put(name, b, b.length);
    }		// putWhole(String, byte[])


    /**
     * Copies the index names into an array in the Hashtable's enumeration order.
     */
    private synchronized String[] keys()
    {
        ensureLoaded();

        String[] keys = new String[index.size()];

        int i = 0;

        Enumeration keySet = index.keys();
        while (keySet.hasMoreElements()) {
            keys[i++] = keySet.nextElement().toString();
        }

        return keys;
    }		// keys(void)


    /**
     * Drops the cached index and closes the store before deleting it, since MIDP refuses to delete
     * an open store; the next ensureLoaded then starts from an empty store.
     */
    private synchronized void reset()
    {
        index = null;
        closeCurrent();
        deleteStore(name);
    }		// reset(void)


    /**
     * On first use, reads record 1 as an int count followed by that many UTF name and int record
     * id pairs; if parsing fails midway, the pairs already read are kept. A store with no records
     * instead gets an empty index written as its first record.
     */
    private void ensureLoaded()
    {
        if (index == null) {
            index = new Hashtable();


            int count = recordCount();
            if (count > 0) {

                // record 1 holds the name -> record id index
                byte[] indexInfo = readRecord(1);

                if (indexInfo != null) {
                    
                    index.clear();

                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(indexInfo));

                    try {
                     
                        int indexSize = in.readInt();

                       
                        for (int i=0; i<indexSize; i++) {

                            // read in the name
                            String name = in.readUTF();

                            // read in the record id
                            int recordId = in.readInt();

                           

                            index.put(name, new Integer(recordId));
                        }


                        in.close();
                        
                       
                    } catch (IOException e) {
                        Env.logError(name + ": " + e);
                    }
                }
            } else {
                saveIndex();
            }
        } else if (dirty) {
            // Later calls run recover only when dirty is set; recover clears the flag before
            // calling get and keys, which re-enter this method.
            recover();
        }
    }		// ensureLoaded(void)


    /**
     * Serializes the index in the layout ensureLoaded reads, so {a -> 2} becomes int 1, UTF "a",
     * int 2. The result is added as the first record of an empty store, or overwrites record 1.
     */
    private boolean saveIndex()
    {
        ByteStore bytes = new ByteStore();

        DataOutputStream out = bytes.getDataStream();

        try {
            out.writeInt(index.size());

            Enumeration keySet = index.keys();
            
            while (keySet.hasMoreElements()) {
                String key = keySet.nextElement().toString();
                int recordId = ((Integer) index.get(key)).intValue();
                out.writeUTF(key);
                out.writeInt(recordId);
            }

            out.close();

        } catch (IOException e) {
            Env.logError(name + ": " + e);
        }

        int count = recordCount();

        if (count == 0) {

            int recordId = addRecord(bytes.getBuffer(), bytes.getCount());
            if (recordId > 0) {
                
                return true;
            }
        } else {
            return writeRecord(1, bytes.getBuffer(), bytes.getCount());
        }

        return false;
    }			// saveIndex(void)


    private void recover()
    {
        
        Env.logWarn("restoring store " + name);

        dirty = false;

        // This is the same Hashtable as index, so each record id entry is replaced by the bytes
        // read for it, and names whose record cannot be read are removed.
        Hashtable safeIndex = index;

        String[] keys = keys();
        for (int i=0; i<keys.length; i++) {
            byte[] b = get(keys[i]);
            if (b != null) {
                safeIndex.put(keys[i], b);
            } else {
                safeIndex.remove(keys[i]);
            }
        }

        // After reset deletes the store, index is null, so each putWhole loads a fresh empty index
        // and stores the value under a new record id while safeIndex still holds the old table
        // with the bytes.
        reset();

        for (int i=0; i<keys.length; i++) {
            byte[] b = (byte[]) safeIndex.get(keys[i]);

            putWhole(keys[i], b);
           
            
        }

    }			// recover(void)


    /**
     * Opens the store once, creating it if absent, and caches it; on failure it logs and returns
     * null, which callers treat as no store.
     */
    private RecordStore openStore()
    {
        if (recordStore == null) {

            try {          
                recordStore = RecordStore.openRecordStore(name, true);

            } catch (RecordStoreException e) {
                logError(e);
            }

        }

        return recordStore;
    }		// openStore(void)


    private void closeCurrent()
    {
        closeStore(recordStore);
        recordStore = null;
    }		//closeCurrent(void)


    /**
     * Returns 0 when the store cannot be opened or counted.
     */
    private int recordCount()
    {
        int count = 0;

        try {
            RecordStore store = openStore();
            if (store != null) {
                count = store.getNumRecords();
            }
        } catch (RecordStoreException e) {
            logError(e);
        } finally {
            releaseStore();
        }

        return count;
    }			// recordCount(void)


    /**
     * An invalid record id gives null silently; other store errors are logged, which also closes
     * the cached store so the next call reopens it.
     */
    private byte[] readRecord(int recordId)
    {
        byte[] b = null;

        try {
            RecordStore store = openStore();
            if (store != null) {
                b = store.getRecord(recordId);
            }
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
            logError(e);
        } finally {
            releaseStore();
        }

        return b;
    }			// readRecord(int)


    /**
     * Returns true only when setRecord completes; an unknown id gives false without logging.
     */
    private boolean writeRecord(int recordId, byte[] b, int length)
    {
        boolean rc = false;

        try {
            RecordStore store = openStore();
            if (store != null) {
                store.setRecord(recordId, b, 0, length);
                rc = true;
            }
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreFullException e) {
            logError(e);
        } catch (RecordStoreException e) {
            logError(e);
        } finally {
            releaseStore();
        }

        return rc;
    }		// writeRecord(int, byte[], int)


    /**
     * Returns the new record id, or 0 when the store is unavailable or the add fails.
     */
    private int addRecord(byte[] b, int length)
    {
        int recordId = 0;
        try {
            RecordStore store = openStore();
            if (store != null) {
                recordId = store.addRecord(b, 0, length);
            }
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreFullException e) {
            logError(e);
        } catch (RecordStoreException e) {
            logError(e);
        } finally {
            releaseStore();
        }

        return recordId;
    }		// addRecord(byte[], int)


    /**
     * Closes the cached store only when Velvanix.isDemo() and Env.hasFlag(3) both hold; otherwise
     * the store stays open across calls.
     */
    private void releaseStore()
    {
       if ((recordStore != null) && (Velvanix.isDemo())) {
           if (Env.hasFlag(3)) {
               closeCurrent();
           }
       }
    }		// releaseStore(void)
    
    
    
    private void logError(RecordStoreException e)
    {
        Env.logError(name + ": " + e);
        closeCurrent();
    }		// logError(RecordStoreException)


}		// Storage

//
// end of Storage.java
//
