/*
 * Reads bytes from an array between a start position and an end index, with mark and reset
 * support. count is an exclusive end index rather than a length, and pos moves toward it on every
 * read or skip. duplicate gives a second cursor over the same array, so both see the same bytes
 * but keep separate positions and marks.
 */
package unnamed;

import java.io.InputStream;

public class ByteArrayStream extends InputStream {

    protected byte[] buffer;

    protected int pos;

    protected int markPos = 0;

    protected int count;
    
    public ByteArrayStream duplicate() {
    	
    	ByteArrayStream cp = new ByteArrayStream();
    	
    	cp.buffer = this.buffer;
    	cp.pos = this.pos;
    	cp.count = this.count;
    	cp.markPos = this.markPos;
    	
    	return cp;
    }
    
    private ByteArrayStream() {}

    public ByteArrayStream(byte[] buf) {
        this.buffer = buf;
        this.pos = 0;
        this.count = buf.length;
    }

    public ByteArrayStream(byte[] buf, int offset, int length) {
        this.buffer = buf;
        this.pos = offset;
        // Clamped to the array end; offset 4 with length 10 on an 8-byte array gives count 8.
        this.count = Math.min(offset + length, buf.length);
        // A reset before any mark returns to the slice start.
        this.markPos = offset;
    }

    public synchronized int read() {
        // Masking gives 0 to 255, keeping -1 free to signal the end.
        return (pos < count) ? (buffer[pos++] & 0xff) : -1;
    }

    public synchronized int read(byte[] b, int off, int len) {
        if (b == null) {
            throw new NullPointerException();
        } else if ((off < 0) || (off > b.length) || (len < 0) ||
                   ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        }
        if (pos >= count) {
            return -1;
        }
        if (pos + len > count) {
            // Short reads are allowed; asking for 10 bytes with 3 left copies 3.
            len = count - pos;
        }
        if (len <= 0) {
            return 0;
        }
        System.arraycopy(buffer, pos, b, off, len);
        pos += len;
        return len;
    }

    public synchronized long skip(long n) {
        if (pos + n > count) {
            n = count - pos;
        }
        pos = (int) (pos + n);
        return n;
    }

    public synchronized int available() {
        return count - pos;
    }

    public boolean markSupported() {
        return true;
    }

    public void mark(int readAheadLimit) {
        // The limit is ignored because every byte stays in memory.
        markPos = pos;
    }

    public synchronized void reset() {
        pos = markPos;
    }

    public synchronized void close() {}

}
