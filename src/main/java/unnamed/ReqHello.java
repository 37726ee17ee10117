/*
 * Carries only a ReqHeader at tag 0. The constructor creates that header so a new instance has
 * something for writeTo to write. readFrom replaces it with the header decoded from the required
 * tag.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class ReqHello extends JceStruct
{

    public ReqHello()
    {
        header = new ReqHeader();
    }

    public String getStructName()
    {
        return "KQQ.ReqHello";
    }

    public boolean equals(Object o)
    {
        ReqHello reqhello = (ReqHello)o;
        return JceEquals.equals(header, reqhello.header);
    }

    public void writeTo(JceOutputStream jceoutputstream)
        throws IOException
    {
        jceoutputstream.write(header, 0);
    }

    public void readFrom(JceInputStream jceinputstream)
        throws EOFException
    {
        header = new ReqHeader();
        header = (ReqHeader)jceinputstream.read(header, 0, true);
    }

    public ReqHeader header;
}
