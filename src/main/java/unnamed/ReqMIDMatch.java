/*
 * Request pairing a ReqHeader with a vector of long values at tag 1. The constructor leaves
 * midList null, so a caller must assign it before calling writeTo. readFrom reads tag 1 as
 * required and seeds the template vector with a Long.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public final class ReqMIDMatch extends JceStruct
{

    public ReqMIDMatch()
    {
        header = new ReqHeader();
        midList = null;
    }

    public String getStructName()
    {
        return "KQQ.ReqMIDMatch";
    }

    public boolean equals(Object o)
    {
        ReqMIDMatch reqmidmatch = (ReqMIDMatch)o;
        return JceEquals.equals(header, reqmidmatch.header) && JceEquals.equals(midList, reqmidmatch.midList);
    }

    public void writeTo(JceOutputStream jceoutputstream)
        throws IOException
    {
        jceoutputstream.write(header, 0);
        // Tag 1 is required, so a null list throws instead of being skipped. By that point the
        // header at tag 0 has already been written to the stream.
        if(midList == null)
            throw new RuntimeException("require field is null");
        else
            jceoutputstream.write(midList, 1);
    }

    public void readFrom(JceInputStream jceinputstream)
        throws EOFException
    {
        header = new ReqHeader();
        header = (ReqHeader)jceinputstream.read(header, 0, true);
        midList = new Vector();
        // sample element tells the reader the element type
        midList.addElement(new Long(0L));
        // The field is replaced by the vector that readVector returns, not by the seeded template.
        midList = (Vector)jceinputstream.readVector(midList, 1, true);
    }

    public ReqHeader header;
    public Vector midList;
}
