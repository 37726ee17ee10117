/*
 * Wraps a command payload as a tagged struct: a sequence number at tag 0, a command at tag 1, a
 * flag byte at tag 2 and raw payload bytes at tag 3. All four are always written, and all four are
 * required when read.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class CsPackage extends JceStruct {

    public long seq;

    public int cmd;

    public byte flag;

    public byte[] payload = new byte[0];

    public String getStructName() {
        return "KQQ.CSPackage";
    }

    public boolean equals(Object o) {
        CsPackage r = (CsPackage) o;
        if (!JceEquals.equals(seq, r.seq))
            return false;
        if (!JceEquals.equals(cmd, r.cmd))
            return false;
        if (!JceEquals.equals(flag, r.flag))
            return false;
        if (!JceEquals.equals(payload, r.payload))
            return false;
        return true;
    }

    public void writeTo(JceOutputStream _os) throws IOException {
        _os.write(seq, 0);
        _os.write(cmd, 1);
        // The flag goes through writeByte so it is encoded as a byte, matching the byte read back
        // at tag 2.
        _os.writeByte(flag, 2);
        _os.write(payload, 3);
    }

    public void readFrom(JceInputStream _is) throws EOFException {
        seq = _is.read(seq, 0, true);
        cmd = _is.read(cmd, 1, true);
        flag = _is.read(flag, 2, true);
        payload = new byte[0];
        payload = _is.read(payload, 3, true);
    }

}
