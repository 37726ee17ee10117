/*
 * Decodes the tagged field encoding that JceOutputStream produces and returns each field as an
 * object shaped like a sample value. readObject does the decoding: findTag scans forward to the
 * requested tag and uses skipValue to step over lower tags. The sample's class and the wire type
 * then choose the decoder, and lists, maps and nested structs recurse back into readObject. Reads
 * within a struct must go in ascending tag order, because a skipped field is consumed and a higher
 * tag stops the scan. The typed read overloads only box the default and unbox the result.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads what JceOutputStream writes. Each read names its tag and whether it is required: fields
 * with lower tags that nobody asks for are skipped; a missing required tag throws
 * PacketDecodeException; a missing optional tag gives back the default passed in (null for a
 * Vector or Hashtable). The sample passed in gives the type; a Vector or Hashtable sample holds
 * one element (or entry) giving the element types.
 */
public class JceInputStream extends DataInputWrapper {

    /**
     * Charset used to decode strings; an unsupported name surfaces as PacketDecodeException when a
     * string is read.
     */
    public String encoding = "UTF-8";

    public JceInputStream(byte[] data) {
        super(new ByteArrayStream(data));
    }

    /**
     * The low nibble is the type and the high nibble the tag; a high nibble of 15 means the real
     * tag follows in its own byte, so 0x26 is tag 2 type 6 and 0xF2 0x14 is tag 20 type 2.
     */
    private Header readHead() throws EOFException {
        Header h = new Header();
        int b = readUnsignedByte();
        h.kind = (byte) (b & 15);
        h.tag = b >> 4;
        if (h.tag == 15) {
            h.tag = readUnsignedByte();
        }
        return h;
    }

    /**
     * Moves past the fields below tag and returns the head of tag, or null (with nothing
     * consumed past them) when the struct or the data ends first.
     */
    private Header findTag(int tag) throws EOFException {
        while (available() > 0) {
            // The mark lets reset put back the head just read, so a struct end or a later field
            // stays in place for the caller or the next read.
            mark(0);
            Header h = readHead();
            // Tags rise within a struct, so a higher tag means the asked one is absent.
            if (h.kind == 11 || h.tag > tag) {
                reset();
                return null;
            }
            if (h.tag == tag) {
                return h;
            }
            skipValue(h.kind);
        }
        return null;
    }

    private void skipValue(int type) throws EOFException {
        int n = 0;
        if (type == 8 || type == 9) {
            // A map holds two values per entry (key and value) and a list one, each with its own
            // head; a map of length 3 skips 6 values.
            for (int i = readLength() * (type == 8 ? 2 : 1); i > 0; i--) {
                skipValue(readHead().kind);
            }
        } else if (type == 10) {
            skipToStructEnd();
        } else if (type == 13) {
            // The head of the element type is consumed before the length is read.
            readHead();
            n = readLength();
        } else if (type == 6) {
            n = readUnsignedByte();
        } else if (type == 7) {
            n = readInt();
        } else if (type < 6) {
            // Payload sizes for the fixed-width types; types 11 and 12 carry no payload and leave
            // n at 0.
            n = new int[] { 1, 2, 4, 8, 4, 8 }[type];
        }
        readFully(new byte[n]);
    }

    private void skipToStructEnd() throws EOFException {
        Header h;
        // Skips any unread fields and consumes the matching end head, recursing through nested
        // structs.
        while ((h = readHead()).kind != 11) {
            skipValue(h.kind);
        }
    }

    private long readNumber(int type) throws EOFException {
        switch (type) {
        // Values are sign-extended to long; type 12 is a zero with no payload bytes.
        case 0: return readByte();
        case 1: return readShort();
        case 2: return readInt();
        case 3: return readLong();
        case 12: return 0;
        }
        throw new PacketDecodeException("not an integer: type " + type);
    }

    private int readLength() throws EOFException {
        // A length is itself encoded as a tagged integer whose tag is not checked.
        return (int) readNumber(readHead().kind);
    }

    public Object readObject(Object sample, int tag, boolean required) throws EOFException {
        Header h = findTag(tag);
        if (h == null) {
            if (required) {
                throw new PacketDecodeException("required tag " + tag + " missing");
            }
            // Containers default to null, not to the sample, which only describes their element
            // types.
            return sample instanceof Vector || sample instanceof Hashtable ? null : sample;
        }
        int type = h.kind;
        // Each branch also needs a matching wire type; otherwise control falls to readNumber,
        // which throws for non-integer types, e.g. a String sample meeting type 13.
        if (sample instanceof String && (type == 6 || type == 7)) {
            byte[] b = new byte[type == 6 ? readUnsignedByte() : readInt()];
            readFully(b);
            try {
                return new String(b, encoding);
            } catch (IOException e) {
                throw new PacketDecodeException(e.toString());
            }
        } else if (sample instanceof byte[] && type == 13) {
            readHead();
            byte[] b = new byte[readLength()];
            readFully(b);
            return b;
        } else if (sample instanceof Vector && type == 9) {
            // The sample must hold an element even when the list is empty, and each element is
            // read as a required field under tag 0.
            Object element = ((Vector) sample).elementAt(0);
            Vector v = new Vector();
            for (int i = readLength(); i > 0; i--) {
                v.addElement(readObject(element, 0, true));
            }
            return v;
        } else if (sample instanceof Hashtable && type == 8) {
            Hashtable m = new Hashtable();
            Enumeration keys = ((Hashtable) sample).keys();
            // Keys come under tag 0 and values under tag 1, in the writer's order within each
            // entry.
            Object key = keys.nextElement();
            Object value = ((Hashtable) sample).get(key);
            for (int i = readLength(); i > 0; i--) {
                Object k = readObject(key, 0, true);
                m.put(k, readObject(value, 1, true));
            }
            return m;
        } else if (sample instanceof JceStruct && type == 10) {
            JceStruct s;
            try {
                // The sample only supplies the class, which needs an accessible no-argument
                // constructor; the new instance is filled and returned.
                s = (JceStruct) sample.getClass().newInstance();
            } catch (Exception e) {
                throw new PacketDecodeException(e.toString());
            }
            s.readFrom(this);
            // Consumes fields the struct's readFrom did not ask for, plus the end head, so the
            // next read starts after the struct.
            skipToStructEnd();
            return s;
        }
        long n = readNumber(type);
        // Any integer wire width is accepted and narrowed by cast, so a Byte sample meeting an
        // int16 of 300 yields 44.
        if (sample instanceof Byte) {
            return new Byte((byte) n);
        } else if (sample instanceof Short) {
            return new Short((short) n);
        } else if (sample instanceof Integer) {
            return new Integer((int) n);
        } else if (sample instanceof Long) {
            return new Long(n);
        }
        // Reached when the wire held an integer but the sample is not a boxed integer type.
        throw new PacketDecodeException("tag " + tag + ": type " + type + " is not a " + sample);
    }

    public byte read(byte d, int tag, boolean required) throws EOFException {
        // The default is boxed so that readObject can both pick the type and return it when an
        // optional tag is absent.
        return ((Byte) readObject(new Byte(d), tag, required)).byteValue();
    }

    public short read(short d, int tag, boolean required) throws EOFException {
        return ((Short) readObject(new Short(d), tag, required)).shortValue();
    }

    public int read(int d, int tag, boolean required) throws EOFException {
        return ((Integer) readObject(new Integer(d), tag, required)).intValue();
    }

    public long read(long d, int tag, boolean required) throws EOFException {
        return ((Long) readObject(new Long(d), tag, required)).longValue();
    }

    public String read(String d, int tag, boolean required) throws EOFException {
        return (String) readObject(d, tag, required);
    }

    public byte[] read(byte[] d, int tag, boolean required) throws EOFException {
        return (byte[]) readObject(d, tag, required);
    }

    public JceStruct read(JceStruct d, int tag, boolean required) throws EOFException {
        return (JceStruct) readObject(d, tag, required);
    }

    public Object readVector(Vector sample, int tag, boolean required) throws EOFException {
        return readObject(sample, tag, required);
    }

    public Object readMap(Hashtable sample, int tag, boolean required) throws EOFException {
        return readObject(sample, tag, required);
    }
}
