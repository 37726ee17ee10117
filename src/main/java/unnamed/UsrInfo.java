/*
 * Carries a typed byte blob. Equality compares both the type byte and the contents of the value
 * bytes.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Tag 0 holds the type byte and tag 1 the value bytes (type 0: the profile name); both are
 * required.
 */
public final class UsrInfo extends JceStruct {
    public byte type;

    /**
     * Defaults to an empty array, so writeTo always has bytes to emit for tag 1.
     */
    public byte[] value = new byte[0];

    public String getStructName() {
        return "KQQ.UsrInfo";
    }

    public boolean equals(Object o) {
        if (!(o instanceof UsrInfo))
            return false;
        UsrInfo r = (UsrInfo) o;
        if (!JceEquals.equals(type, r.type))
            return false;
        if (!JceEquals.equals(value, r.value))
            return false;
        return true;
    }

    public void writeTo(JceOutputStream _os) throws IOException {
        // writeByte keeps the type as a one-byte field, paired with the byte read back at tag 0.
        _os.writeByte(type, 0);
        _os.write(value, 1);
    }

    public void readFrom(JceInputStream _is) throws EOFException {
        type = _is.read(type, 0, true);
        value = new byte[0];
        value = _is.read(value, 1, true);
    }
}
