/*
 * Pairs a request header with a message packet and moves them through the tagged struct streams,
 * header under tag 0 and body under tag 1.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class ClientMsg extends JceStruct {

    public ClientMsg() {
        head = new ReqHeader();
        body = new MsgPacket();
    }

    public String getStructName() {
        return "KQQ.ClientMsg";
    }

    public boolean equals(Object obj) {
        ClientMsg clientmsg = (ClientMsg) obj;
        return JceEquals.equals(head, clientmsg.head) && JceEquals.equals(body, clientmsg.body);
    }

    public void writeTo(JceOutputStream jceoutputstream) throws IOException {
        jceoutputstream.write(head, 0);
        jceoutputstream.write(body, 1);
    }

    public void readFrom(JceInputStream jceinputstream) throws EOFException {
        // Each field gets a fresh instance to read into, and both tags are required, in the order
        // writeTo writes them.
        head = new ReqHeader();
        head = (ReqHeader) jceinputstream.read(head, 0, true);
        body = new MsgPacket();
        body = (MsgPacket) jceinputstream.read(body, 1, true);
    }

    public ReqHeader head;
    public MsgPacket body;
}
