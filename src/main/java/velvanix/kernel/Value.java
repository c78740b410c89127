package velvanix.kernel;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A stored value: an int byte count, then that many bytes.
 */
public final class Value {
    private byte[] bytes;

    private Value(byte[] bytes)
    {
        this.bytes = bytes;
    }		// new Value(byte[])


    /**
     * Throws EOFException when the stream holds fewer bytes than its count says.
     */
    public static Value read(DataInputStream in) throws IOException
    {
        // A negative count throws NegativeArraySizeException before any byte is read.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new Value(bytes);
    }		// read(DataInputStream)


    public final byte[] toBytes()
    {
        // Returns the held array itself, so a change to it shows in this Value.
        return bytes;
    }		// toBytes(void)
}		// Value

//
// end of Value.java
//
