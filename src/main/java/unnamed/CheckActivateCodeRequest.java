package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Wire struct: head at tag 0, code at tag 1, both required on read. Tags must match the peer's
 * definition.
 */
public final class CheckActivateCodeRequest extends JceStruct {
    public ReqHeader head = new ReqHeader();
    public String code= "";

    public CheckActivateCodeRequest() {
    }

    /**
    * 获得类名
    */
    public String getStructName() {
        // Struct name sent on the wire; it must match the server's definition.
        return "KQQ.ReqCheckActivateCode";
    }

    /**
    * 获得类的对象是否相等
    */
    public boolean equals(Object obj) {
        // Casts without a type check, so a different class throws ClassCastException; hashCode is
        // not overridden to match.
        CheckActivateCodeRequest other = (CheckActivateCodeRequest)obj;
        return JceEquals.equals(this.head,other.head) && JceEquals.equals(this.code,other.code);
    }

    /**
    * This method used to write data by setted read/write rule
    * parameter os -- write to what out put stream
    */
    public void writeTo(JceOutputStream os) throws IOException {
        os.write(this.head, 0);
        os.write(this.code, 1);
    }

    /**
    * This method used to read data by setted read/write rule
    * parameter is -- read from what input stream
    */
    public void readFrom(JceInputStream is) throws EOFException {
        this.head = new ReqHeader();
        this.head = (ReqHeader)is.read(this.head, 0, true);
        this.code = is.read(this.code, 1, true);
    }
}
