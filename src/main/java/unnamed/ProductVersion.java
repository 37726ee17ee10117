/*
 * Holds a three-part version number under tags 1, 2 and 3; there is no tag 0. All three are always
 * written and required on read, and UserInfo carries this struct at tag 9.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class ProductVersion extends JceStruct {
    public int major;

    public int minor;

    public int build;

    public String getStructName() {
        return "QQPIM.ProductVersion";
    }

    public boolean equals(Object o) {
        ProductVersion r = (ProductVersion) o;
        if (!JceEquals.equals(major, r.major))
            return false;
        if (!JceEquals.equals(minor, r.minor))
            return false;
        if (!JceEquals.equals(build, r.build))
            return false;
        return true;
    }

    public void writeTo(JceOutputStream _os) throws IOException {
        // writeTo and readFrom use the same tags 1 to 3, so a change to the numbering on one side
        // must be made on the other.
        _os.write(major, 1);
        _os.write(minor, 2);
        _os.write(build, 3);
    }

    public void readFrom(JceInputStream _is) throws EOFException {
        major = _is.read(major, 1, true);
        minor = _is.read(minor, 2, true);
        build = _is.read(build, 3, true);
    }
}
