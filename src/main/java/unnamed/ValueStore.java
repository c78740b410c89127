/*
 * Gathers every Storage whose name equals the given id, or starts with the id followed by a dot,
 * and answers key lookups from them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import velvanix.kernel.Value;

public final class ValueStore
{ private ObjectList entries= new ObjectList();
  private int count;

  public ValueStore( String id)
  {
    String[] names= Storage.listStores();
    int idLen= id.length();

   // With id save, the names save, save.3 and saves give two entries and count 4. saves is skipped
   // because its next character is not a dot, and a non-numeric suffix adds the entry without
   // changing count. The loop's own count shadows the field, hence this.count.
   for (int i= 0, count= names.length; i < count; i++)
   {
    String name;

    if ((name= names[i]).startsWith(id)
            && (name.length() == idLen || name.charAt(idLen) == '.'))
    {
      entries.add(new Storage(names[i]));
      if (name.length() > idLen)
      {
        try
        { this.count= Math.max(this.count, Integer.parseInt(name.substring(idLen +1)) +1);
}
        catch (NumberFormatException ignored){}
}
}
}
  }


  public final synchronized byte[] readBytes( String key)
  { byte[] data;

    // Entries are searched in the order Storage.listStores() listed them; the first hit wins.
    for (int i= 0, c= entries.size; i < c; i++)
      if ((data= ((Storage) entries.get(i)).get(key)) != null)
        return data;
    return null;
}


  private DataInputStream openStream( String key)
  { DataInputStream in;
    byte[] data;

    if ((data= readBytes(key)) != null)
    { in= new DataInputStream( new ByteArrayInputStream( data));
      return in;
}
           
    return null;
}


  /**
   * Returns null both when no entry holds the key and when Value.read fails; a failure is logged
   * with the key.
   */
  public final Value readValue( String key)
  { DataInputStream in;

    if ((in= openStream( key)) != null)
    { try { return Value.read( in); }
      catch (IOException e){ Env.logException( key, e); }
    }
    return null;
  }
}
