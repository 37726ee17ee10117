/*
 * Pairs a response header at tag 0 with a message body at tag 1, both required on read. Unlike
 * SvrMsg, it uses RespHeader and has no status byte.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class RespSvrMsg extends JceStruct {
    public RespHeader head = new RespHeader();
    public MsgPacket body = new MsgPacket();


    public String getStructName() {
        return "KQQ.RespSvrMsg";
    }

    public boolean equals(Object o) {
        RespSvrMsg r = (RespSvrMsg) o;
        if (!JceEquals.equals(head, r.head))
            return false;
        if (!JceEquals.equals(body, r.body))
            return false;
        return true;
    }

    public void writeTo(JceOutputStream _os) throws IOException {
        _os.write(head, 0);
        _os.write(body, 1);
    }

    public void readFrom(JceInputStream _is) throws EOFException {
        head = new RespHeader();
        head = (RespHeader) _is.read(head, 0, true);
        // As with the header, the body gets a new MsgPacket before read, and the returned object
        // is cast back and kept.
        body = new MsgPacket();
        body = (MsgPacket) _is.read(body, 1, true);
    }
}
