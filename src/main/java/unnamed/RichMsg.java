/*
 * Holds a required list of message items at tag 0. readFrom replaces the list with the decoded
 * one.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public final class RichMsg extends JceStruct {
    public Vector items = null;

    public String getStructName() {
        return "KQQ.RichMsg";
    }

    public boolean equals(Object o) {
        RichMsg r = (RichMsg) o;
        if (!JceEquals.equals(items, r.items))
            return false;
        return true;
    }

    public void writeTo(JceOutputStream _os) throws IOException {
        // items starts as null, so a caller must set it before writeTo. Otherwise a
        // RuntimeException stops the write before anything is emitted.
        if (items == null) {
            throw new RuntimeException("require field is null");
        }
        _os.write(items, 0);
    }

    public void readFrom(JceInputStream _is) throws EOFException {
        items = new Vector();
        // The sample MsgItem tells readVector the element type to decode.
        items.addElement(new MsgItem());
        items = (Vector) _is.readVector(items, 0, true);
    }
}
