/*
 * Describes a channel and its software list as a tagged struct. writeTo emits the fields under
 * tags 0 to 4, and readFrom reads them back by the same tags, with only the name required.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * channel information
 */
public final class ChannelInfo extends JceStruct {
    public String name = ""; // 渠道名字

    public int channelId = 0; // 渠道ID

    public int channelType; // 渠道类型

    public String channelDesc = ""; // 渠道描述

    public Vector softList = null; // 软件列表

    public String getStructName() {
        return "QQPIM.ChannelInfo";
    }

    public boolean equals(Object o) {
        ChannelInfo r = (ChannelInfo) o;
        return JceEquals.equals(name,
                r.name)
                && JceEquals
                .equals(channelId, r.channelId)
                && JceEquals
                .equals(channelType,
                        r.channelType)
                && JceEquals.equals(channelDesc,
                r.channelDesc)
                && JceEquals
                .equals(softList, r.softList);
    }

    /**
     * Name, id and type are always written. The description and software list are written only
     * when non-null, so a null leaves that tag out of the output.
     */
    public void writeTo(JceOutputStream _os) throws IOException {
        _os.write(name, 0);
        _os.write(channelId, 1);
        _os.write(channelType, 2);
        if (null != channelDesc) {
            _os.write(channelDesc, 3);
        }
        if (null != softList) {
            _os.write(softList, 4);
        }
    }

    public void readFrom(JceInputStream _is) throws EOFException {
        this.name = _is.read(name, 0, true);
        this.channelId = 0;
        // The id is zeroed and 0 is passed to read, so a missing tag 1 does not depend on an
        // earlier value.
        this.channelId = _is.read(0, 1, false);
        this.channelType = _is.read(channelType, 2, false);
        this.channelDesc = _is.read(channelDesc, 3, false);

        // The list is primed with one SoftKey so readVector knows which element type to decode.
        // The field is then replaced by whatever readVector returns.
        this.softList = new Vector();
        this.softList.addElement(new SoftKey());
        this.softList = (Vector) _is
                .readVector(softList, 4, false);
    }
}
