package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * The list at tag 1 is optional: it is skipped on write when null and may be absent on read.
 */
public final class RespMidMatch extends JceStruct {
    public RespHeader head = new RespHeader();

    public String getStructName() {
        return "KQQ.RespMIDMatch";
    }

    public boolean equals(Object o) {
        RespMidMatch r = (RespMidMatch) o;
        if (!JceEquals.equals(head, r.head))
            return false;
        if (!JceEquals.equals(matchedIds, r.matchedIds))
            return false;
        return true;
    }

    public void writeTo(JceOutputStream _os) throws IOException {
        _os.write(head, 0);
        if (null != matchedIds) {
            _os.write(matchedIds, 1);
        }
    }

    public void readFrom(JceInputStream _is) throws EOFException {
        head = new RespHeader();
        head = (RespHeader) _is.read(head, 0, true);
        // A one-element list whose element is a Long tells readVector the element type; the
        // element is not kept as data.
        matchedIds = new Vector();
        matchedIds.addElement(new Long(0));
        // The list is optional. If tag 1 is missing, the field keeps whatever readVector returns
        // for an absent tag.
        matchedIds = (Vector) _is.readVector(matchedIds, 1, false);
    }

    public Vector matchedIds = null;

}
