/*
 * Decodes a reply carrying a response header at tag 0, an activation code at tag 1 and a message
 * at tag 2. All three are always written, and all three are required when read.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class RespLongActivateCode extends JceStruct {
    public RespHeader head = new RespHeader();

    public String activateCode = "";

    public String message = "";

    public String getStructName() {
        return "KQQ.RespLongActivateCode";
    }

    public boolean equals(Object o) {
        RespLongActivateCode r = (RespLongActivateCode) o;
        if (!JceEquals.equals(head, r.head))
            return false;
        if (!JceEquals.equals(activateCode, r.activateCode))
            return false;
        if (!JceEquals.equals(message, r.message))
            return false;
        return true;
    }

    public void writeTo(JceOutputStream _os) throws IOException {
        _os.write(head, 0);
        _os.write(activateCode, 1);
        _os.write(message, 2);
    }

    public void readFrom(JceInputStream _is) throws EOFException {
        // A fresh RespHeader is passed to read. The returned object, cast back to RespHeader,
        // becomes the field.
        head = new RespHeader();
        head = (RespHeader) _is.read(head, 0, true);
        activateCode = _is.read(activateCode, 1, true);
        message = _is.read(message, 2, true);
    }
}
