/*
 * Response pairing a RespHeader at tag 0 with a nested MsgPacket body at tag 1. Both are always
 * written and both are required on read. Each read is handed a new instance of the expected type,
 * and the returned object is cast back to that type.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class RespClientMsg extends JceStruct
{

    public RespClientMsg()
    {
        header = new RespHeader();
        body = new MsgPacket();
    }

    public String getStructName()
    {
        return "KQQ.RespClientMsg";
    }

    public boolean equals(Object o)
    {
        RespClientMsg respclientmsg = (RespClientMsg)o;
        return JceEquals.equals(header, respclientmsg.header) && JceEquals.equals(body, respclientmsg.body);
    }

    public void writeTo(JceOutputStream jceoutputstream)
        throws IOException
    {
        jceoutputstream.write(header, 0);
        jceoutputstream.write(body, 1);
    }

    public void readFrom(JceInputStream jceinputstream)
        throws EOFException
    {
        header = new RespHeader();
        header = (RespHeader)jceinputstream.read(header, 0, true);
        body = new MsgPacket();
        body = (MsgPacket)jceinputstream.read(body, 1, true);
    }

    public RespHeader header;
    public MsgPacket body;
}
