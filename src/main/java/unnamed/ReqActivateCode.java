/*
 * Request struct holding a header and an int code, written and read by tag: header at tag 0 and
 * requestCode at tag 1. writeTo and readFrom must use the same tag numbers. readFrom marks the
 * header as required and the code as not required, passing in the current requestCode.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class ReqActivateCode extends JceStruct {

    public ReqHeader header;
    public int requestCode;

    public ReqActivateCode() {
        this.header = new ReqHeader();
    }

    public String getStructName() {
        return "KQQ.ReqActivateCode";
    }

    public boolean equals(Object obj) {
        ReqActivateCode other = (ReqActivateCode) obj;
        if (JceEquals.equals(this.header, other.header) && JceEquals.equals(this.requestCode, other.requestCode)) {
            return true;
        }
        return false;
    }

    public void writeTo(JceOutputStream jceOutStream) throws IOException {
        jceOutStream.write(this.header, 0);
        jceOutStream.write(this.requestCode, 1);
    }

    public void readFrom(JceInputStream jceInStream) throws EOFException {
        // A fresh header object is passed as the target, so nothing from an earlier read is
        // reused.
        this.header = new ReqHeader();
        this.header = (ReqHeader) jceInStream.read(this.header, 0, true);
        this.requestCode = jceInStream.read(this.requestCode, 1, false);
    }
}
