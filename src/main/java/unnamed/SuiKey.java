/*
 * Describes the client device and install as a tagged struct with tags 0 to 14: ids, phone model,
 * maker, OS version, network and package details. writeTo and readFrom walk the same tags in
 * order. The five leading strings are mandatory on read, and the rest are optional.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class SuiKey extends JceStruct {

    public String guid = ""; // guid

    public String imsi = ""; // IMSI

    public String model = ""; // 手机型号

    public String manufacturer = ""; // 制造商

    public String osVersion = ""; // 操作系统版本

    public String userAgent = ""; // User Agent

    public String ip = ""; // 终端IP

    public int flags = 0; // sdk 标识

    public String network = ""; // 网络类型信息

    public String carrier = ""; // 运营商

    public String deviceId = ""; // device id

    public String packageName = ""; // software package name

    public int platform; // platform

    public String extra = ""; // Extra values

    public int sdkVersion; // SDK version

    public String getStructName() {
        return "QQPIM.SUIKey";
    }

    /**
     * Compares all fifteen fields; all must match for equality.
     */
    public boolean equals(Object o) {
        // An argument that is null or not a SuiKey returns false before the cast.
        if (!(o instanceof SuiKey))
            return false;
        SuiKey r = (SuiKey) o;
        if (!JceEquals.equals(guid, r.guid))
            return false;
        if (!JceEquals.equals(imsi, r.imsi))
            return false;
        if (!JceEquals.equals(model, r.model))
            return false;
        if (!JceEquals.equals(manufacturer, r.manufacturer))
            return false;
        if (!JceEquals.equals(osVersion, r.osVersion))
            return false;
        if (!JceEquals.equals(userAgent, r.userAgent))
            return false;
        if (!JceEquals.equals(ip, r.ip))
            return false;
        if (!JceEquals.equals(flags, r.flags))
            return false;
        if (!JceEquals.equals(network, r.network))
            return false;
        if (!JceEquals.equals(carrier, r.carrier))
            return false;
        if (!JceEquals.equals(deviceId, r.deviceId))
            return false;
        if (!JceEquals.equals(packageName, r.packageName))
            return false;
        if (!JceEquals.equals(platform, r.platform))
            return false;
        if (!JceEquals.equals(extra, r.extra))
            return false;
        if (!JceEquals.equals(sdkVersion, r.sdkVersion))
            return false;
        return true;
    }

    public void writeTo(JceOutputStream _os) throws IOException {
        // Tags 0 to 4 are written even when they hold the empty default, matching their required
        // status in readFrom.
        _os.write(guid, 0);
        _os.write(imsi, 1);
        _os.write(model, 2);
        _os.write(manufacturer, 3);
        _os.write(osVersion, 4);
        // From tag 5 on, each string is written only when non-null, so setting one to null leaves
        // its tag out instead of writing an empty value.
        if (null != userAgent) {
            _os.write(userAgent, 5);
        }

        if (null != ip) {
            _os.write(ip, 6);
        }

        // flags, platform and sdkVersion are ints and are always written, at tags 7, 12 and 14.
        _os.write(flags, 7);
        if (null != network) {
            _os.write(network, 8);
        }

        if (null != carrier) {
            _os.write(carrier, 9);
        }

        if (null != deviceId) {
            _os.write(deviceId, 10);
        }

        if (null != packageName) {
            _os.write(packageName, 11);
        }

        _os.write(platform, 12);
        if (null != extra) {
            _os.write(extra, 13);
        }

        _os.write(sdkVersion, 14);
    }

    public void readFrom(JceInputStream _is) throws EOFException {

        guid = _is.read(guid, 0, true);
        imsi = _is.read(imsi, 1, true);
        model = _is.read(model, 2, true);
        manufacturer = _is.read(manufacturer, 3, true);
        osVersion = _is.read(osVersion, 4, true);
        // From tag 5 on every read is optional, so a record carrying only the first five strings
        // still fills those five.
        userAgent = _is.read(userAgent, 5, false);
        ip = _is.read(ip, 6, false);
        // flags is cleared first so the value handed to read is 0 rather than one left from an
        // earlier decode.
        flags = 0;
        flags = _is.read(flags, 7, false);
        network = _is.read(network, 8, false);
        carrier = _is.read(carrier, 9, false);
        deviceId = _is.read(deviceId, 10, false);
        packageName = _is.read(packageName, 11, false);
        platform = _is.read(platform, 12, false);
        extra = _is.read(extra, 13, false);
        sdkVersion = _is.read(sdkVersion, 14, false);
    }


}
