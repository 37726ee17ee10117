package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes tagged fields. Each field starts with a head byte (tag << 4 | type; tags from 15 up put
 * 0xF0 | type and then the tag byte). Types: 0 int8, 1 int16, 2 int32, 3 int64, 6 string with a
 * 1-byte length, 7 string with a 4-byte length, 8 map, 9 list, 10 struct begin, 11 struct end,
 * 12 zero, 13 byte array. Integers take the smallest type that holds the value; the reader
 * accepts any of them for any integer field.
 */
public class JceOutputStream extends DataOutputStream {

    public String encoding = "UTF-8";

    public JceOutputStream() {
        super(new ByteArrayOutputStream());
    }

    public byte[] toByteArray() throws IOException {
        flush();
        return ((ByteArrayOutputStream) out).toByteArray();
    }

    /**
     * Tags must be 0 to 255. For example, tag 20 with type 6 writes 0xF6 0x14.
     */
    void head(int type, int tag) throws IOException {
        if (tag < 15) {
            writeByte(tag << 4 | type);
        } else {
            writeByte(0xF0 | type);
            writeByte(tag);
        }
    }

    public void writeByte(byte v, int tag) throws IOException {
        write(v, tag);
    }

    public void write(long v, int tag) throws IOException {
        // Zero takes only the head byte. 300 does not fit in a byte, so it goes as type 1 with two
        // bytes.
        if (v == 0) {
            head(12, tag);
        } else if (v == (byte) v) {
            head(0, tag);
            writeByte((int) v);
        } else if (v == (short) v) {
            head(1, tag);
            writeShort((int) v);
        } else if (v == (int) v) {
            head(2, tag);
            writeInt((int) v);
        } else {
            head(3, tag);
            writeLong(v);
        }
    }

    /**
     * Strings, byte arrays, Vectors, Hashtables, structs and boxed integers or booleans.
     */
    public void write(Object o, int tag) throws IOException {
        if (o instanceof String) {
            byte[] b = ((String) o).getBytes(encoding);
            // The length counts encoded bytes, not chars, so under 256 of them fits the 1-byte
            // form.
            if (b.length < 256) {
                head(6, tag);
                writeByte(b.length);
            } else {
                head(7, tag);
                writeInt(b.length);
            }
            write(b, 0, b.length);
        } else if (o instanceof byte[]) {
            byte[] b = (byte[]) o;
            head(13, tag);
            // The inner head (type 0, tag 0) comes before the length, as the reader expects.
            head(0, 0);
            write(b.length, 0);
            write(b, 0, b.length);
        } else if (o instanceof Vector) {
            Vector v = (Vector) o;
            head(9, tag);
            write(v.size(), 0);
            for (int i = 0; i < v.size(); i++) {
                write(v.elementAt(i), 0);
            }
        } else if (o instanceof Hashtable) {
            Hashtable m = (Hashtable) o;
            head(8, tag);
            write(m.size(), 0);
            // Entries follow the Hashtable's enumeration order, so equal maps may encode
            // differently.
            for (Enumeration e = m.keys(); e.hasMoreElements();) {
                Object k = e.nextElement();
                write(k, 0);
                write(m.get(k), 1);
            }
        } else if (o instanceof JceStruct) {
            head(10, tag);
            ((JceStruct) o).writeTo(this);
            // The end marker lets the reader skip fields it does not know.
            head(11, 0);
        } else if (o instanceof Byte) {
            write(((Byte) o).byteValue(), tag);
        } else if (o instanceof Short) {
            write(((Short) o).shortValue(), tag);
        } else if (o instanceof Integer) {
            write(((Integer) o).intValue(), tag);
        } else if (o instanceof Long) {
            write(((Long) o).longValue(), tag);
        } else if (o instanceof Boolean) {
            // A Boolean goes out as the integer 0 or 1.
            write(((Boolean) o).booleanValue() ? 1 : 0, tag);
        } else {
            throw new PacketException("cannot write " + o + " at tag " + tag);
        }
    }
}
