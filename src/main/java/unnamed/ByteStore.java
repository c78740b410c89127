/*
 * A ByteArrayOutputStream that exposes its internal buffer and byte count, and lends one
 * DataOutputStream that writes back into itself.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class ByteStore extends ByteArrayOutputStream {
    private DataOutputStream dataStream = null;

    /**
     * Returns the live backing array, not a copy; only its first getCount() bytes are valid.
     */
    public final byte[] getBuffer()
    {
        return buf;
    }		// getBuffer(void)


    public final int getCount()
    {
        return count;
    }		// getCount(void)


    public final DataOutputStream getDataStream()
    {
        if (dataStream == null) {          
            dataStream = new DataOutputStream(this);
        }
        return dataStream;
    }		// getDataStream(void)
}		// ByteStore

//
// end of ByteStore.java
//
