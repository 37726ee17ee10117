/*
 * Request made of a ReqHeader at tag 0 and an int activateCode at tag 1. writeTo always emits both
 * fields, but readFrom treats only the header as required.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class ReqLongActivateCode extends JceStruct
{

    public ReqLongActivateCode()
    {
        header = new ReqHeader();
    }

    public String getStructName()
    {
        return "KQQ.ReqLongActivateCode";
    }

    public boolean equals(Object o)
    {
        ReqLongActivateCode reqlongactivatecode = (ReqLongActivateCode)o;
        return JceEquals.equals(header, reqlongactivatecode.header) && JceEquals.equals(activateCode, reqlongactivatecode.activateCode);
    }

    public void writeTo(JceOutputStream jceoutputstream)
        throws IOException
    {
        jceoutputstream.write(header, 0);
        jceoutputstream.write(activateCode, 1);
    }

    public void readFrom(JceInputStream jceinputstream)
        throws EOFException
    {
        header = new ReqHeader();
        header = (ReqHeader)jceinputstream.read(header, 0, true);
        // Because tag 1 is optional, the current activateCode is passed in as the fallback. On a
        // freshly built instance that fallback is 0.
        activateCode = jceinputstream.read(activateCode, 1, false);
    }

    public ReqHeader header;
    public int activateCode;
}
