/*
 * Report message with no header. reportType, appVersion, osVersion and deviceModel at tags 0–3 are
 * required on read, while channel, platform and flags at tags 4–6 are optional. The constructor
 * sets all four strings to empty. writeTo checks only channel for null, and it writes platform and
 * flags every time even though readFrom accepts their absence.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class ReqReported extends JceStruct
{

    public ReqReported()
    {
        appVersion = "";
        osVersion = "";
        deviceModel = "";
        channel = "";
    }

    public String getStructName()
    {
        return "KQQ.ReqReported";
    }

    public boolean equals(Object o)
    {
        ReqReported reqreported = (ReqReported)o;
        return JceEquals.equals(reportType, reqreported.reportType) && JceEquals.equals(appVersion, reqreported.appVersion) && JceEquals.equals(osVersion, reqreported.osVersion) && JceEquals.equals(deviceModel, reqreported.deviceModel) && JceEquals.equals(channel, reqreported.channel) && JceEquals.equals(platform, reqreported.platform) && JceEquals.equals(flags, reqreported.flags);
    }

    public void writeTo(JceOutputStream jceoutputstream)
        throws IOException
    {
        jceoutputstream.write(reportType, 0);
        jceoutputstream.write(appVersion, 1);
        jceoutputstream.write(osVersion, 2);
        jceoutputstream.write(deviceModel, 3);
        // A null channel leaves tag 4 out of the output. A reader of that output then keeps
        // whatever channel value it already held.
        if(channel != null)
            jceoutputstream.write(channel, 4);
        jceoutputstream.write(platform, 5);
        jceoutputstream.write(flags, 6);
    }

    public void readFrom(JceInputStream jceinputstream)
        throws EOFException
    {
        reportType = jceinputstream.read(reportType, 0, true);
        appVersion = jceinputstream.read(appVersion, 1, true);
        osVersion = jceinputstream.read(osVersion, 2, true);
        deviceModel = jceinputstream.read(deviceModel, 3, true);
        // Each optional read passes the current field value as its fallback. On a fresh instance,
        // an absent tag 4 therefore leaves "", and absent tags 5 and 6 leave 0.
        channel = jceinputstream.read(channel, 4, false);
        platform = jceinputstream.read(platform, 5, false);
        flags = jceinputstream.read(flags, 6, false);
    }

    public int reportType;
    public String appVersion;
    public String osVersion;
    public String deviceModel;
    public String channel;
    public short platform;
    public short flags;
}
