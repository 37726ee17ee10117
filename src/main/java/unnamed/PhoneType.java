/*
 * Pairs a phone type with a subtype under tags 0 and 1. Both are always written, but on read only
 * the type is required.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * phone resource item
 */

public final class PhoneType extends JceStruct {
    public int type = 0; // 手机资源

    public int subType = 0; // 手机子型号资源

    public String getStructName() {
        return "QQPIM.PhoneType";
    }

    public boolean equals(Object o) {
        PhoneType r = (PhoneType) o;
        if (!JceEquals.equals(type, r.type))
            return false;
        if (!JceEquals.equals(subType, r.subType))
            return false;
        return true;
    }

    public void writeTo(JceOutputStream _os) throws IOException {
        _os.write(type, 0);
        _os.write(subType, 1);
    }

    public void readFrom(JceInputStream _is) throws EOFException {
        // Each field is zeroed before its read so the value handed to read starts at 0 rather than
        // carrying over from an earlier decode.
        this.type = 0;
        this.type = _is.read(type, 0, true);
        this.subType = 0;
        this.subType = _is.read(subType, 1, false);
    }
}
