/*
 * Response consisting only of a RespHeader at tag 0, so its only content is that header's fields,
 * such as resultCode. The constructor and readFrom each create a RespHeader: one gives writeTo a
 * value to write, and the other serves as the template for the required read.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class RespActivateCode extends JceStruct
{

    public RespActivateCode()
    {
        header = new RespHeader();
    }

    public String getStructName()
    {
        return "KQQ.RespActivateCode";
    }

    public boolean equals(Object o)
    {
        RespActivateCode respactivatecode = (RespActivateCode)o;
        return JceEquals.equals(header, respactivatecode.header);
    }

    public void writeTo(JceOutputStream jceoutputstream)
        throws IOException
    {
        jceoutputstream.write(header, 0);
    }

    public void readFrom(JceInputStream jceinputstream)
        throws EOFException
    {
        header = new RespHeader();
        header = (RespHeader)jceinputstream.read(header, 0, true);
    }

    public RespHeader header;
}
