/*
 * Response made of a RespHeader at tag 0 and a string result at tag 1, both always written and
 * both required on read. The constructor sets result to "" because writeTo writes it with no null
 * check.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class RespCheckActivateCode extends JceStruct
{

    public RespCheckActivateCode()
    {
        header = new RespHeader();
        result = "";
    }

    public String getStructName()
    {
        return "KQQ.RespCheckActivateCode";
    }

    public boolean equals(Object o)
    {
        RespCheckActivateCode respcheckactivatecode = (RespCheckActivateCode)o;
        return JceEquals.equals(header, respcheckactivatecode.header) && JceEquals.equals(result, respcheckactivatecode.result);
    }

    public void writeTo(JceOutputStream jceoutputstream)
        throws IOException
    {
        jceoutputstream.write(header, 0);
        jceoutputstream.write(result, 1);
    }

    public void readFrom(JceInputStream jceinputstream)
        throws EOFException
    {
        header = new RespHeader();
        header = (RespHeader)jceinputstream.read(header, 0, true);
        result = jceinputstream.read(result, 1, true);
    }

    public RespHeader header;
    public String result;
}
