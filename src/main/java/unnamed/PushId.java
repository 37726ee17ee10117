package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Server push "PushID": the addressee's header at tag 0 and the id at tag 1, both required.
 */
public final class PushId extends JceStruct {

    public ReqHeader head = new ReqHeader();

    public long id;

    /**
     * Tag numbers here and in readFrom must stay paired: header at 0, id at 1.
     */
    public void writeTo(JceOutputStream _os) throws IOException {
        _os.write(head, 0);
        _os.write(id, 1);
    }

    public void readFrom(JceInputStream _is) throws EOFException {
        // Both reads pass true, so a message lacking either tag is not accepted.
        head = (ReqHeader) _is.read(new ReqHeader(), 0, true);
        id = _is.read(id, 1, true);
    }
}
