/*
 * Looks up resourceName in one static ValueStore named "resources", which every instance shares,
 * and returns the found Value as bytes, or null when nothing is found.
 */
package unnamed;

import java.util.Hashtable;

import velvanix.kernel.Value;

public final class ByteSource {
    public String resourceName;
    private static final Hashtable propsCache = new Hashtable();
    private static final ValueStore store = new ValueStore("resources");


    public final byte[] getBytes()
    {
       Value result = store.readValue(resourceName);
       

       if (result != null) {
            return result.toBytes();
       } else {
           return null;
       }
    }		// getBytes(void)
}		// ByteSource

//
// end of ByteSource.java
//
