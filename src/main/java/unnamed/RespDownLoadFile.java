/*
 * Response made of a RespHeader at tag 0 and a fileUrl string at tag 1. Both are written with no
 * null check and both are required on read. The constructor sets fileUrl to "" so a default
 * instance writes an empty string at tag 1.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class RespDownLoadFile extends JceStruct
{

    public RespDownLoadFile()
    {
        header = new RespHeader();
        fileUrl = "";
    }

    public String getStructName()
    {
        return "KQQ.RespDownLoadFile";
    }

    public boolean equals(Object o)
    {
        RespDownLoadFile respdownloadfile = (RespDownLoadFile)o;
        return JceEquals.equals(header, respdownloadfile.header) && JceEquals.equals(fileUrl, respdownloadfile.fileUrl);
    }

    public void writeTo(JceOutputStream jceoutputstream)
        throws IOException
    {
        jceoutputstream.write(header, 0);
        jceoutputstream.write(fileUrl, 1);
    }

    public void readFrom(JceInputStream jceinputstream)
        throws EOFException
    {
        header = new RespHeader();
        header = (RespHeader)jceinputstream.read(header, 0, true);
        fileUrl = jceinputstream.read(fileUrl, 1, true);
    }

    public RespHeader header;
    public String fileUrl;
}
