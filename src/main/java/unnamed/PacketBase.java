package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Named values, each kept encoded as a struct field at tag 0; encode writes them all as one
 * name-to-bytes map at tag 0, and decode reads such a map back.
 */
public class PacketBase {

    protected Hashtable values = new Hashtable();
    protected String encoding = "UTF-8";

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Set the encoding before put, since each value is encoded when stored. A value put again
     * under the same name replaces the earlier one.
     */
    public void put(String name, Object value) throws IOException {
        JceOutputStream out = new JceOutputStream();
        out.encoding = encoding;
        out.write(value, 0);
        values.put(name, out.toByteArray());
    }

    /**
     * Returns a new value of the sample's type, or null when nothing is stored under name.
     */
    public Object get(Object sample, String name) throws SyncException {
        byte[] data = (byte[]) values.get(name);
        if (data == null) {
            return null;
        }
        try {
            JceInputStream in = new JceInputStream(data);
            in.encoding = encoding;
            return in.readObject(sample, 0, true);
        } catch (Exception e) {
            // Any failure to read the value is reported with the name it was stored under.
            throw new SyncException(name + ": " + e);
        }
    }

    public byte[] encode() throws IOException {
        JceOutputStream out = new JceOutputStream();
        out.write(values, 0);
        return out.toByteArray();
    }

    /**
     * The sample map, with a String key and a byte[] value, gives readMap the key and value types.
     * All current values are replaced.
     */
    public void decode(byte[] data) throws IOException {
        Hashtable sample = new Hashtable();
        sample.put("", new byte[0]);
        values = (Hashtable) new JceInputStream(data).readMap(sample, 0, true);
    }
}
