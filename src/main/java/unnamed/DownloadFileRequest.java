package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Tags 0-4 are fixed by the wire definition; reordering or renumbering them breaks the peer.
 */
public final class DownloadFileRequest extends JceStruct {
    public ReqHeader head = new ReqHeader();
    public long fileId;
    public short fileType;
    public String fileName= "";
    public long offset;

    public DownloadFileRequest() {
    }

    /**
    * 获得类名
    */
    public String getStructName() {
        return "KQQ.ReqDownLoadFile";
    }

    /**
    * 获得类的对象是否相等
    */
    public boolean equals(Object obj) {
        if (!(obj instanceof DownloadFileRequest)) {
            return false;
        }
        DownloadFileRequest other = (DownloadFileRequest)obj;
        return JceEquals.equals(this.head,other.head) && JceEquals.equals(this.fileId,other.fileId) && JceEquals.equals(this.fileType,other.fileType) && JceEquals.equals(this.fileName,other.fileName) && JceEquals.equals(this.offset,other.offset);
    }

    /**
    * This method used to write data by setted read/write rule
    * parameter os -- write to what out put stream
    */
    public void writeTo(JceOutputStream os) throws IOException {
        os.write(this.head, 0); 
        os.write(this.fileId, 1); 
        os.write(this.fileType, 2); 
        os.write(this.fileName, 3); 
        os.write(this.offset, 4); 
    }

    /**
    * This method used to read data by setted read/write rule
    * parameter is -- read from what input stream
    */
    public void readFrom(JceInputStream is) throws EOFException {
        this.head = new ReqHeader(); 
        this.head = (ReqHeader)is.read(this.head, 0, true); 
        this.fileId = is.read(this.fileId, 1, true); 
        this.fileType = is.read(this.fileType, 2, true); 
        this.fileName = is.read(this.fileName, 3, true); 
        // offset is optional on read; if absent it keeps its current value, 0 for a new object.
        // All other fields are required.
        this.offset = is.read(this.offset, 4, false); 
    }
}
