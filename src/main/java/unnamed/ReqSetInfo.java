/*
 * Request pairing a ReqHeader with a vector of UsrInfo structs at tag 1. The constructor leaves
 * infoList null, so it must be assigned before writeTo, which throws a RuntimeException on null.
 * readFrom reads the list as required, seeding the template with a UsrInfo instance.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public final class ReqSetInfo extends JceStruct
{

    public ReqSetInfo()
    {
        header = new ReqHeader();
        infoList = null;
    }

    public String getStructName()
    {
        return "KQQ.ReqSetInfo";
    }

    public boolean equals(Object o)
    {
        ReqSetInfo reqsetinfo = (ReqSetInfo)o;
        return JceEquals.equals(header, reqsetinfo.header) && JceEquals.equals(infoList, reqsetinfo.infoList);
    }

    public void writeTo(JceOutputStream jceoutputstream)
        throws IOException
    {
        jceoutputstream.write(header, 0);
        // The null check keeps the required tag 1 from being silently skipped. The header has
        // already been written when the exception is raised.
        if(infoList == null)
            throw new RuntimeException("require field is null");
        else
            jceoutputstream.write(infoList, 1);
    }

    public void readFrom(JceInputStream jceinputstream)
        throws EOFException
    {
        header = new ReqHeader();
        header = (ReqHeader)jceinputstream.read(header, 0, true);
        infoList = new Vector();
        // sample element tells the reader the element type
        infoList.addElement(new UsrInfo());
        // The returned vector replaces the seeded template.
        infoList = (Vector)jceinputstream.readVector(infoList, 1, true);
    }

    public ReqHeader header;
    public Vector infoList;
}
