/*
 * Carries a request header at tag 0, a message body at tag 1 and a status byte at tag 2. Header
 * and body are required on read; the status is optional.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class SvrMsg extends JceStruct {

    public ReqHeader head = new ReqHeader();

    public MsgPacket body = new MsgPacket();

    public byte status;

    public String getStructName() {
        return "KQQ.SvrMsg";
    }

    public boolean equals(Object o) {
        // A null argument or one of another type yields false instead of reaching the cast.
        if (!(o instanceof SvrMsg))
            return false;
        SvrMsg r = (SvrMsg) o;
        if (!JceEquals.equals(head, r.head))
            return false;
        if (!JceEquals.equals(body, r.body))
            return false;
        if (!JceEquals.equals(status, r.status))
            return false;
        return true;
    }

    public void writeTo(JceOutputStream _os) throws IOException {
        _os.write(head, 0);
        _os.write(body, 1);
        // writeByte encodes the status as a single byte, matching the byte read back at tag 2.
        _os.writeByte(status, 2);
    }

    public void readFrom(JceInputStream _is) throws EOFException {
        head = new ReqHeader();
        head = (ReqHeader) _is.read(head, 0, true);
        body = new MsgPacket();
        body = (MsgPacket) _is.read(body, 1, true);
        status = _is.read(status, 2, false);
    }

}
