/*
 * Response made of a RespHeader at tag 0 and two ints, count at tag 1 and flag at tag 2. writeTo
 * always emits all three fields in tag order, and readFrom requires each of them, so a message
 * missing any tag cannot be read as this struct.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class RespGetOffLineMsg extends JceStruct
{

    public RespGetOffLineMsg()
    {
        header = new RespHeader();
    }

    public String getStructName()
    {
        return "KQQ.RespGetOffLineMsg";
    }

    public boolean equals(Object obj)
    {
        RespGetOffLineMsg respgetofflinemsg = (RespGetOffLineMsg)obj;
        return JceEquals.equals(header, respgetofflinemsg.header) && JceEquals.equals(count, respgetofflinemsg.count) && JceEquals.equals(flag, respgetofflinemsg.flag);
    }

    public void writeTo(JceOutputStream jceoutputstream)
        throws IOException
    {
        jceoutputstream.write(header, 0);
        jceoutputstream.write(count, 1);
        jceoutputstream.write(flag, 2);
    }

    public void readFrom(JceInputStream jceinputstream)
        throws EOFException
    {
        // A new RespHeader is created as the template for the nested required read, and the field
        // takes the object the stream returns.
        header = new RespHeader();
        header = (RespHeader)jceinputstream.read(header, 0, true);
        count = jceinputstream.read(count, 1, true);
        flag = jceinputstream.read(flag, 2, true);
    }

    public RespHeader header;
    public int count;
    public int flag;
}
