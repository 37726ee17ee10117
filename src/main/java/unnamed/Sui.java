/*
 * Holds an app id, a version number and a string value under tags 0, 1 and 2. writeTo always emits
 * all three, and readFrom treats all three as required.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class Sui extends JceStruct {

    public int appId;

    public int suiVersion;

    public String suiValue = "";

    public String getStructName() {
        return "QQPIM.SUI";
    }

    public boolean equals(Object o) {
        Sui r = (Sui) o;
        if (!JceEquals.equals(appId, r.appId))
            return false;
        if (!JceEquals.equals(suiVersion, r.suiVersion))
            return false;
        if (!JceEquals.equals(suiValue, r.suiValue))
            return false;
        return true;
    }

    public void writeTo(JceOutputStream _os) throws IOException {
        _os.write(appId, 0);
        _os.write(suiVersion, 1);
        _os.write(suiValue, 2);
    }

    public void readFrom(JceInputStream _is) throws EOFException {
        appId = _is.read(appId, 0, true);
        suiVersion = _is.read(suiVersion, 1, true);
        suiValue = _is.read(suiValue, 2, true);
    }

}
