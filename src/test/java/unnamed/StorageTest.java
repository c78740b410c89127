/*
 * Starts the MIDlet with savelog on and checks Env's log: the time prefix, the cap of the 200
 * newest lines and the copy saved to the record store "log". It then writes record stores by hand
 * in the format the store helper describes, and reads values back through ByteSource and
 * ValueStore. These include an index that names lost records, a store that only shares the name's
 * prefix, and a value shorter than its count.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 10 and 12: the debug log kept in the record store "log", and stored resources. */
public class StorageTest {
    @BeforeClass
    public static void start() throws Exception {
        Host.start("savelog: yes");
    }

    @Test
    public void logLinesCarryTheTimeKeepTheNewest200AndAreSavedAfterEachLine() throws Exception {
        for (int i = 0; i < 250; i++) {
            Env.logInfo("line " + i);
        }
        assertEquals(200, Env.log.size);
        assertTrue(((String) Env.log.get(0)).matches("\\d\\d:\\d\\d:\\d\\d: line 50"));
        assertTrue(((String) Env.log.get(199)).endsWith(" line 249"));

        RecordStore store = RecordStore.openRecordStore("log", false);
        // Record 1 of the log store holds an int count followed by each line in UTF form, in the
        // same order as Env.log.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals(200, in.readInt());
        for (int i = 0; i < 200; i++) {
            assertEquals(Env.log.get(i), in.readUTF());
        }
    }

    /** Writes a store in Storage's format: record 1 maps each name to the record of its value. */
    private static void store(String name, Object... namesAndValues) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        // An empty first record takes id 1 (RMS ids start at 1), so the index can be written into
        // it with setRecord once the values have their ids.
        store.addRecord(new byte[0], 0, 0);
        ByteStore index = new ByteStore();
        index.getDataStream().writeInt(namesAndValues.length / 2);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            byte[] value = (byte[]) namesAndValues[i + 1];
            int id = store.addRecord(value, 0, value.length);
            index.getDataStream().writeUTF((String) namesAndValues[i]);
            // In stores whose name ends in "gone", each index entry is 5 past the real id, so it
            // points at a record that does not exist.
            index.getDataStream().writeInt(name.endsWith("gone") ? id + 5 : id);
        }
        store.setRecord(1, index.getBuffer(), 0, index.getCount());
        store.closeRecordStore();
    }

    private static byte[] value(String text) throws Exception {
        ByteStore bytes = new ByteStore();
        // A value is an int count followed by that many bytes, the layout Value.read reads;
        // writeBytes keeps only the low byte of each char, which is enough for these ASCII texts.
        bytes.getDataStream().writeInt(text.length());
        bytes.getDataStream().writeBytes(text);
        return bytes.toByteArray();
    }

    @Test
    public void valuesWrittenInStoragesFormatComeBackByName() throws Exception {
        // The count of "short" is 9 but only one byte follows, so reading it runs out of data.
        store("resources", "a", value("first"), "short", new byte[] {0, 0, 0, 9, 1});
        store("resources.1", "b", value("second"));
        store("resources.gone", "c", value("lost"));
        store("resourcesx", "d", value("not ours"));

        ByteSource source = new ByteSource();
        source.resourceName = "b";
        // "b" is stored only in resources.1, yet ByteSource finds it by name alone.
        assertEquals("second", new String(source.getBytes()));
        source.resourceName = "unknown";
        assertNull(source.getBytes());

        ValueStore values = new ValueStore("resources");
        assertEquals("first", new String(values.readValue("a").toBytes()));
        // readBytes returns the stored bytes with their count in front, while readValue returns
        // the bytes without it.
        assertArrayEquals(value("second"), values.readBytes("b"));
        assertNull("the index names a record that is gone", values.readBytes("c"));
        assertNull("a store that only shares the prefix", values.readBytes("d"));
        assertNull("a value shorter than its count", values.readValue("short"));
    }
}
