/*
 * Serializes a request made of a ReqHeader at tag 0 and an int seqId at tag 1. writeTo emits both
 * fields in tag order, and readFrom reads the same tags back, with both marked required. The tag
 * numbers in the two methods must stay in step, or a round trip would misplace fields.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class ReqGetOffLineMsg extends JceStruct
{

    public ReqGetOffLineMsg()
    {
        header = new ReqHeader();
    }

    public String getStructName()
    {
        return "KQQ.ReqGetOffLineMsg";
    }

    public boolean equals(Object o)
    {
        ReqGetOffLineMsg reqgetofflinemsg = (ReqGetOffLineMsg)o;
        return JceEquals.equals(header, reqgetofflinemsg.header) && JceEquals.equals(seqId, reqgetofflinemsg.seqId);
    }

    public void writeTo(JceOutputStream jceoutputstream)
        throws IOException
    {
        jceoutputstream.write(header, 0);
        jceoutputstream.write(seqId, 1);
    }

    public void readFrom(JceInputStream jceinputstream)
        throws EOFException
    {
        // readFrom is given a fresh ReqHeader to decode into. The field then takes whatever object
        // the stream returns, cast back to ReqHeader.
        header = new ReqHeader();
        header = (ReqHeader)jceinputstream.read(header, 0, true);
        seqId = jceinputstream.read(seqId, 1, true);
    }

    public ReqHeader header;
    public int seqId;
}
