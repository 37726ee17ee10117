package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * A tagged wire struct: writeTo writes each field under its tag, readFrom reads them back in the
 * same ascending tag order.
 */
public abstract class JceStruct {

    /**
     * Subclasses must write fields in the same order readFrom reads them, or every later field is
     * misread.
     */
    public abstract void writeTo(JceOutputStream os) throws IOException;

    public abstract void readFrom(JceInputStream is) throws EOFException;
}
