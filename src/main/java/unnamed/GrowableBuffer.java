/*
 * Keeps a growable list whose element type is fixed at construction: type code 8 stores objects, 4
 * stores ints and 1 stores bytes, and any other code falls back to objects. Only the array for
 * that type is allocated; size counts the used slots and capacity tracks the array length. Each
 * add or insert calls ensureCapacity first, and every typed accessor rejects a mismatched type
 * with IllegalArgumentException.
 */
package unnamed;

public class GrowableBuffer {
    /**
     * Used when no capacity is given or when a negative one is passed.
     */
    private static int defaultCapacity = 16;

    private byte type = 8;

    private byte[] bytes;

    private short[] shorts;

    private int[] ints;

    private Object[] objects;

    private int capacity;

    private int size;

    /**
     * Fixed step for ensureCapacity; it is only ever set to 0 here, so growth is always by half
     * plus one.
     */
    private int growth;

    public GrowableBuffer() {
        this((byte) 8, defaultCapacity);
    }

    public GrowableBuffer(byte type) {
        this(type, defaultCapacity);
    }

    public GrowableBuffer(byte type, int initialCapacity) {
        // Zero is allowed and gives an empty array; ensureCapacity grows it on the first add.
        if (initialCapacity < 0) {
            initialCapacity = GrowableBuffer.defaultCapacity;
        }
        this.type = type;
        this.size = 0;
        this.growth = 0;
        this.capacity = initialCapacity;

        switch (type) {
        case 8:
            objects = new Object[initialCapacity];
            break;
        case 4:
            ints = new int[initialCapacity];
            break;
        case 1:
            bytes = new byte[initialCapacity];
            break;
        default:
            this.type = 8;
            objects = new Object[initialCapacity];
        }
    }

    public void addObject(Object obj) {
        if (type != 8) {
            throw new IllegalArgumentException("Illegal data type!");
        }
        ensureCapacity(size + 1);
        objects[size++] = obj;
    }

    public void addInt(int i) {
        if (type != 4) {
            throw new IllegalArgumentException("Illegal data type!");
        }
        ensureCapacity(size + 1);
        ints[size++] = i;
    }

    public void addBytes(byte[] bs, int offset, int length) {

        if (type != 1) {
            throw new IllegalArgumentException("Illegal data type!");
        }
        // A null array or an empty or out-of-range slice is ignored silently rather than thrown.
        if (bs == null || offset < 0 || offset >= bs.length || length <= 0 || length > bs.length - offset) {

            return;
        }
        ensureCapacity(size + length);

        System.arraycopy(bs, offset, bytes, size, length);
        size += length;
    }

    public byte[] takeBytes(int offset, int length) {
        // offset must be below size; a length that runs past the end is clamped. Example: size 10,
        // offset 2, length 3 returns bytes 2 to 4, shifts bytes 5 to 9 down to index 2 and leaves
        // size 7.
        checkIndex(offset, (byte) 1);

        if(offset + length > size) {
        	length = size - offset;
        }

        byte[] res = new byte[length];
        if (length > 0) {
            System.arraycopy(bytes, offset, res, 0, length);
        }

        int l = size - length;
        if (l > 0) {
            System.arraycopy(bytes, offset + length, bytes, offset, l - offset);
            size = l;
        } else {
            size = 0;
        }

        return res;
    }

    public void insertObject(int i, Object obj) {
        if (type != 8) {
            throw new IllegalArgumentException("Illegal data type!");
        }
        ensureCapacity(size + 1);

        // An index that is negative, or at or beyond size, appends instead of throwing.
        if (i >= size || i < 0) {
            objects[size++] = obj;
        } else {
            int l = size - i;

            if (l > 0) {
                System.arraycopy(objects, i, objects, i + 1, l);
            }
            objects[i] = obj;
            size++;
        }
    }

    public boolean setObject(int i, Object obj) {
        if (type != 8) {
            throw new IllegalArgumentException("Illegal data type!");
        }
        // The check is against capacity rather than size, and size is left unchanged, so a slot
        // set past size is not visible to getObject.
        if (i >= capacity || i < 0) {
            return false;
        } else {
            objects[i] = obj;

            return true;
        }
    }

    private void checkIndex(int i, byte typ) {
        if (type != typ) {
            throw new IllegalArgumentException("Illegal data type!");
        }
        if (i >= size) {
            throw new IndexOutOfBoundsException(new StringBuffer().append(i).append(" >= ").append(size)
                    .toString());
        } else if (i < 0) {
            throw new IndexOutOfBoundsException(new StringBuffer().append(i).append("< 0").toString());
        }
    }

    public Object getObject(int i) {
        checkIndex(i, (byte) 8);

        return objects[i];
    }

    public Object removeObject(int i) {
        checkIndex(i, (byte) 8);

        Object obj = objects[i];

        int l = size - i - 1;

        if (l > 0) {
            System.arraycopy(objects, i + 1, objects, i, l);
        }

        // Clears the vacated last slot so the array no longer holds the removed reference.
        objects[--size] = null;

        return obj;
    }

    public int size() {
        return size;
    }

    /**
     * Unlike reset, this wipes every slot of every allocated array, not just the used part, before
     * emptying the buffer.
     */
    public void zeroAll() {
        int len;

        if (objects != null) {
            len = objects.length;

            for (int i = 0; i < len; i++) {
                objects[i] = null;
            }
        }

        if (bytes != null) {
            len = bytes.length;

            for (int i = 0; i < len; i++) {
                bytes[i] = 0;
            }
        }

        if (shorts != null) {
            len = shorts.length;

            for (int i = 0; i < len; i++) {
                shorts[i] = 0;
            }
        }

        if (ints != null) {
            len = ints.length;

            for (int i = 0; i < len; i++) {
                ints[i] = 0;
            }
        }

        size = 0;
    }

    public void ensureCapacity(int minCapacity) {
        if (minCapacity <= this.capacity) {
            return;
        }
        int l;

        if (growth > 0) {
            l = this.capacity + growth;
        } else {
            // Example: capacity 16 needing 17 grows to 16*3/2+1 = 25; needing 40, it jumps
            // straight to 40 because 25 is too small.
            l = this.capacity * 3 / 2 + 1;
        }

        if (l < minCapacity) {
            this.capacity = minCapacity;
        } else {
            this.capacity = l;
        }

        // After the constructor, type is always 1, 4 or 8, so exactly one branch reallocates the
        // array and copies the size used elements.
        switch (type) {
        case 1:
            byte[] bs = bytes;

            bytes = null;

            bytes = new byte[this.capacity];

            System.arraycopy(bs, 0, bytes, 0, size);

            bs = null;

            break;
        case 4:
            int[] is = ints;
            ints = null;

            ints = new int[this.capacity];

            System.arraycopy(is, 0, ints, 0, size);

            is = null;

            break;
        case 8:
            Object[] os = objects;

            objects = null;

            objects = new Object[this.capacity];

            System.arraycopy(os, 0, objects, 0, size);

            os = null;
        }
    }

    public byte[] toByteArray() {
        if (type != 1) {
            return null;
        }

        // Returns a copy of only the used bytes, so later writes to the buffer do not change it.
        byte[] ret = new byte[size];

        System.arraycopy(bytes, 0, ret, 0, size);

        return ret;
    }

    public void trimToSize() {
        // An empty buffer keeps its capacity; otherwise the array is shrunk to exactly size
        // elements.
        if (size <= 0 || capacity <= size) {
            return;
        }

        capacity = size;
        switch (type) {
        case 8:
            Object[] obs = new Object[size];
            System.arraycopy(objects, 0, obs, 0, size);

            objects = obs;
            break;
        case 4:
            int[] i = new int[size];
            System.arraycopy(ints, 0, i, 0, size);

            ints = i;
            break;
        case 1:
            byte[] b = new byte[size];
            System.arraycopy(bytes, 0, b, 0, size);

            bytes = b;
        }
    }

    /**
     * Only rewinds size; old contents stay in the arrays until they are overwritten or zeroAll is
     * called.
     */
    public void reset() {
        size = 0;
    }
}
