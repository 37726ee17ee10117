/*
 * Holds only a response header at tag 0, which is always written and required on read. Equality
 * rests on that header alone.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class RespPushId extends JceStruct {
    public RespHeader head = new RespHeader();

    public String getStructName() {
        return "KQQ.RespPushID";
    }

    public boolean equals(Object o) {
        RespPushId r = (RespPushId) o;
        if (!JceEquals.equals(head, r.head))
            return false;
        return true;
    }

    public void writeTo(JceOutputStream _os) throws IOException {
        _os.write(head, 0);
    }

    public void readFrom(JceInputStream _is) throws EOFException {
        // A new header is made before each read and replaced by the decoded one.
        head = new RespHeader();
        head = (RespHeader) _is.read(head, 0, true);
    }

}
