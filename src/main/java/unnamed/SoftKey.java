/*
 * Describes one software entry as a tagged struct with tags 0 to 12: package, name, version,
 * checksum, location, size, download link, source and ranking counts. It is also the sample
 * element that ChannelInfo places in its list before decoding.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * software key value
 */

public final class SoftKey extends JceStruct {

    public String pkgName = ""; // 软件包名

    public String appName = ""; // 软件名称

    public String version = ""; // 版本号

    public String md5 = ""; // MD5

    public String path = ""; // 路径

    public int size; // 大小

    public String url = ""; // 下载路径

    public int type; // 类型

    public String source = ""; // 软件来源

    public int rank; // 排名

    public int score; // 评分

    public int downloads; // 下载量

    public int installs; // 安装量

    public String getStructName() {
        return "QQPIM.SoftKey";
    }

    /**
     * Compares all thirteen fields in tag order, and the chained && stops at the first mismatch.
     */
    public boolean equals(Object o) {
        SoftKey r = (SoftKey) o;
        return JceEquals.equals(pkgName,
                r.pkgName)
                && JceEquals.equals(appName,
                r.appName)
                && JceEquals.equals(version,
                r.version)
                && JceEquals.equals(md5, r.md5)
                && JceEquals.equals(path,
                r.path)
                && JceEquals.equals(size,
                r.size)
                && JceEquals.equals(url, r.url)
                && JceEquals.equals(type,
                r.type)
                && JceEquals.equals(source,
                r.source)
                && JceEquals.equals(rank,
                r.rank)
                && JceEquals.equals(score,
                r.score)
                && JceEquals.equals(
                downloads, r.downloads)
                && JceEquals.equals(
                installs, r.installs);
    }

    /**
     * Package name, app name and version (tags 0 to 2) are always written. md5, path, url and
     * source are skipped when null, so a null string drops its tag from the output.
     */
    public void writeTo(JceOutputStream _os) throws IOException {
        _os.write(pkgName, 0);
        _os.write(appName, 1);
        _os.write(version, 2);
        if (null != md5) {
            _os.write(md5, 3);
        }
        if (null != path) {
            _os.write(path, 4);
        }
        // The int fields at tags 5, 7 and 9 to 12 have no null state, so they are always written,
        // even when zero.
        _os.write(size, 5);
        if (null != url) {
            _os.write(url, 6);
        }
        _os.write(type, 7);
        if (null != source) {
            _os.write(source, 8);
        }
        _os.write(rank, 9);
        _os.write(score, 10);
        _os.write(downloads, 11);
        _os.write(installs, 12);
    }

    public void readFrom(JceInputStream _is) throws EOFException {
        // Only tags 0 to 2 are required on read. Every later tag is optional, so a record holding
        // just the first three strings still decodes.
        this.pkgName = _is.read(pkgName, 0, true);
        this.appName = _is.read(appName, 1, true);
        this.version = _is.read(version, 2, true);
        this.md5 = _is.read(md5, 3, false);
        this.path = _is.read(path, 4, false);
        this.size = _is.read(size, 5, false);
        this.url = _is.read(url, 6, false);
        this.type = _is.read(type, 7, false);
        this.source = _is.read(source, 8, false);
        this.rank = _is.read(rank, 9, false);
        this.score = _is.read(score, 10, false);
        this.downloads = _is.read(downloads, 11, false);
        this.installs = _is.read(installs, 12, false);
    }
}
