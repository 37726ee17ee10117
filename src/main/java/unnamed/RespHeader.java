/*
 * Nested at tag 0 by each Resp* struct in this package, so every response is encoded with these
 * fields first. writeTo emits the four fields in tag order and drops only a null message. The
 * constructor sets message to "", so a default instance still writes tag 3.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Common response header; version, uin and resultCode (0 for success) are required, message at
 * tag 3 is optional.
 */
public final class RespHeader extends JceStruct
{

    public RespHeader()
    {
        message = "";
    }

    public String getStructName()
    {
        return "KQQ.RespHeader";
    }

    public boolean equals(Object obj)
    {
        RespHeader respheader = (RespHeader)obj;
        return JceEquals.equals(version, respheader.version) && JceEquals.equals(uin, respheader.uin) && JceEquals.equals(resultCode, respheader.resultCode) && JceEquals.equals(message, respheader.message);
    }

    public void writeTo(JceOutputStream jceoutputstream)
        throws IOException
    {
        jceoutputstream.write(version, 0);
        jceoutputstream.write(uin, 1);
        jceoutputstream.write(resultCode, 2);
        // A null message leaves tag 3 out, and this is the only field that can be skipped.
        if(message != null)
            jceoutputstream.write(message, 3);
    }

    public void readFrom(JceInputStream jceinputstream)
        throws EOFException
    {
        version = jceinputstream.read(version, 0, true);
        uin = jceinputstream.read(uin, 1, true);
        resultCode = jceinputstream.read(resultCode, 2, true);
        // The optional read passes the current message as its fallback, so a fresh instance keeps
        // "" when tag 3 is absent.
        message = jceinputstream.read(message, 3, false);
    }

    public short version;
    public long uin;
    public int resultCode;
    public String message;
}
