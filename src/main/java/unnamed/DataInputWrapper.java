/*
 * Decodes big-endian primitive values and modified UTF-8 strings from a ByteArrayStream through
 * the DataInput interface. The multi-byte readers pull single bytes with read and build the value
 * by shifting, throwing EOFException when data runs out; wider types build on narrower ones, so
 * readLong uses readInt and readDouble uses readLong. The remaining stream methods pass straight
 * through, and duplicate wraps a copy so a second reader can start from the current position
 * without moving this one.
 */
package unnamed;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

public class DataInputWrapper extends InputStream implements DataInput {

	 protected ByteArrayStream stream;

	    public DataInputWrapper(ByteArrayStream stream) {
	        this.stream = stream;
	    }

	    public int read() {
	        return stream.read();
	    }

	    public final int read(byte[] b) {
	        return stream.read(b, 0, b.length);
	    }

	    public final int read(byte[] b, int off, int len) {
	        return stream.read(b, off, len);
	    }

	    public final void readFully(byte[] b) throws EOFException {
	        readFully(b, 0, b.length);
	    }

	    public final void readFully(byte b[], int off, int len) throws EOFException {
	        if (len < 0) {
	            throw new IndexOutOfBoundsException();
	        }
	        
	        int bytesRead = 0;
	        
	        // Loops because read may return fewer bytes than asked; a negative result means the
	        // data ended before len bytes arrived.
	        while(bytesRead < len) {
		        int ret = read(b, off + bytesRead, len - bytesRead);
		        if(ret < 0)
		        	throw new EOFException();
		        bytesRead += ret;
	        }
	    }

	    public final int skipBytes(int count) {
	        int total = 0;
	        int cur = 0;

	        // Stops once skip reports no progress, so the result can be less than count at the end
	        // of data.
	        while ((total < count) && ((cur = (int) skip(count - total)) > 0)) {
	            total += cur;
	        }

	        return total;
	    }

	    public final boolean readBoolean() throws EOFException {
	        int read = read();
	        if (read < 0) {
	            throw new EOFException();
	        }
	        
	        return (read != 0);
	    }

	    public final byte readByte() throws EOFException {
	        int read = read();
	        if (read < 0) {
	            throw new EOFException();
	        }
	        return (byte) (read);
	    }

	    public final int readUnsignedByte() throws EOFException {
	        int read = read();
	        if (read < 0) {
	            throw new EOFException();
	        }
	        return read;
	    }

	    public final short readShort() throws EOFException {
	        // The cast keeps the low 16 bits, so bytes 0xFF 0xFE become -2.
	        return (short) readUnsignedShort();
	    }

	    public final int readUnsignedShort() throws EOFException {

	    	int b1 = read();
	        int b2 = read(); 
	        // Either byte being -1 makes the OR negative, catching an end of data on both reads
	        // with one test.
	        if ( (b1 | b2) < 0) {
	            throw new EOFException();
	        }
	        // Bytes 0x12 then 0x34 give 0x1234, which is 4660.
	        return (b1 << 8) + (b2 << 0);
	    }

	    public final char readChar() throws EOFException {
	        return (char) readUnsignedShort();
	    }

	    public final int readInt() throws EOFException {
	        int b1 = read();
	        int b2 = read();
	        int b3 = read();
	        int b4 = read();

	        if ( (b1 | b2 | b3 | b4) < 0) {
	            throw new EOFException();
	        }
	        return (b1 << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0);
	    }

	    public final long readLong() throws EOFException {
	        // The left readInt runs first and forms the high half; the second is masked so its
	        // sign bit does not spread upward, turning 0xFFFFFFFF into 4294967295 rather than -1.
	        return (((long) readInt()) << 32L) + (readInt() & 0xffffffffL);
	    }

	    public final float readFloat() throws EOFException {
	        return Float.intBitsToFloat(readInt());
	    }

	    public final double readDouble() throws EOFException {
	        return Double.longBitsToDouble(readLong());
	    }

	    public final String readUTF() throws IOException {
	        return readModifiedUtf(this);
	    }

	    /**
	     * Reads a length-prefixed string encoded in modified UTF-8.
	     */
	    public static final String readModifiedUtf(DataInput in) throws IOException {
	        int utfSize = in.readUnsignedShort();

	        // Every character takes at least one byte, so utfSize bounds the char count; s counts
	        // the chars actually filled.
	        char[] intern = new char[utfSize];
	        byte[] buf = new byte[utfSize];
	        int count = 0, s = 0;

	        in.readFully(buf, 0, utfSize);

	        while (count < utfSize) {
	            int c = buf[count] & 0xFF;

	            // The lead byte's high nibble picks the form: 0 to 7 is one byte, 12 and 13 start
	            // two bytes, 14 starts three, and 8 to 11 or 15 are rejected.
	            switch (c >> 4) {
	            case 0:
	            case 1:
	            case 2:
	            case 3:
	            case 4:
	            case 5:
	            case 6:
	            case 7:
	                count++;
	                intern[s++] = (char) c;
	                break;

	            case 12:
	            case 13: {
	                count += 2;
	                // Checked before indexing, so a sequence cut off by the length prefix throws
	                // instead of reading past buf.
	                if (count > utfSize) {
	                	throw new UTFDataFormatException();
	                }
	                int b2 = buf[count - 1];
	                if ((b2 & 0xC0) != 0x80) {
	                    throw new UTFDataFormatException();
	                }
	                // For example C3 A9 gives (0x03 << 6) | 0x29, which is 0xE9; masking with 0x3F
	                // also drops the sign carried by buf's bytes.
	                intern[s++] = (char) (((c & 0x1F) << 6) | (b2 & 0x3F));
	                break;
	            }

	            case 14: {
	                count += 3;
	                if (count > utfSize) {
	                	throw new UTFDataFormatException();
	                }
	                int b2 = buf[count - 2];
	                int b3 = buf[count - 1];
	                if (((b2 & 0xC0) != 0x80) || ((b3 & 0xC0) != 0x80)) {
	                	throw new UTFDataFormatException();
	                }
	                intern[s++] = (char) (((c & 0x0F) << 12) | ((b2 & 0x3F) << 6) | ((b3 & 0x3F) << 0));
	                break;
	                        }

	            default:
	                throw new UTFDataFormatException();
	            }
	        }

	        return new String(intern, 0, s);
	    }

	    /**
	     * Desktop java.io.DataInput also asks for this: the bytes up to a line end, one char each.
	     */
	    public final String readLine() {
	        StringBuffer line = new StringBuffer();
	        int c;
	        // Carriage returns are dropped, and a newline ends the line without being kept.
	        while ((c = read()) >= 0 && c != '\n') {
	            if (c != '\r') {
	                line.append((char) c);
	            }
	        }
	        // Null only when no byte was left; a last line without a newline is still returned.
	        return c < 0 && line.length() == 0 ? null : line.toString();
	    }

	    //========================================= JUST A PROXY =======================================

	    public long skip(long count) {
	        return stream.skip(count);
	    }

	    public int available() {
	        return stream.available();
	    }

	    public void close() {
	        stream.close();
	    }

	    public synchronized void mark(int readlimit) {
	        stream.mark(readlimit);
	    }

	    public synchronized void reset() {
	        stream.reset();
	    }

	    public boolean markSupported() {
	        return stream.markSupported();
	    }

	    /**
	     * Only position and mark are separate; the byte array is shared.
	     */
	    public DataInputWrapper duplicate() {
	    	
	    	return new DataInputWrapper(stream.duplicate());
	    }
	    
}
