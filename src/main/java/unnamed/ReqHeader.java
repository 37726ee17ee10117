/*
 * Holds a short version at tag 0 and a long uin at tag 1, and is embedded at tag 0 by the request
 * structs in this package. Both fields are always written and are read with required set to true,
 * so neither can be left out of a message.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class ReqHeader extends JceStruct
{

    public ReqHeader()
    {
    }

    public String getStructName()
    {
        return "KQQ.ReqHeader";
    }

    public boolean equals(Object o)
    {
        ReqHeader reqheader = (ReqHeader)o;
        return JceEquals.equals(version, reqheader.version) && JceEquals.equals(uin, reqheader.uin);
    }

    public void writeTo(JceOutputStream jceoutputstream)
        throws IOException
    {
        jceoutputstream.write(version, 0);
        jceoutputstream.write(uin, 1);
    }

    public void readFrom(JceInputStream jceinputstream)
        throws EOFException
    {
        version = jceinputstream.read(version, 0, true);
        uin = jceinputstream.read(uin, 1, true);
    }

    public short version;
    public long uin;
}
