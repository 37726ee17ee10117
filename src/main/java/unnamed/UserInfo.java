/*
 * Reports user and device details as a tagged struct with tags 0 to 15: ids, model, brand, OS and
 * language, sex and age, the product version, network address and screen metrics. Only guid at tag
 * 0 is required on read. writeTo emits each field under the tag readFrom expects, nesting a
 * ProductVersion at tag 9.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * USER INFORMATION
 */
public final class UserInfo extends JceStruct {
    public String guid = ""; // guid

    public String imei = ""; // IMEI

    public String imsi = ""; // IMSI

    public String model = ""; // 手机型号

    public String brand = ""; // 品牌

    public String osVersion = ""; // 手机操作系统版本

    public String language = ""; // 手机语言

    public int sex = 0; // 性别

    public int age = 0; // 年龄

    /**
     * Starts as an empty ProductVersion. writeTo skips tag 9 only if this field is set to null.
     */
    public ProductVersion productVersion = new ProductVersion(); // 版本

    public String mac = ""; // mac地址

    public String ip = ""; // 终端IP

    public int width; // 屏幕分辨率
    public int height; // 屏幕分辨率

    public int density; // 屏幕密度
    public int dpi;// 屏幕密度


    public String getStructName() {
        return "QQPIM.UserInfo";
    }

    public boolean equals(Object o) {
        // Returns false for null or any other type. Otherwise all sixteen fields must match.
        if (!(o instanceof UserInfo))
            return false;
        UserInfo r = (UserInfo) o;
        return JceEquals.equals(guid,
                r.guid)
                && JceEquals.equals(imei,
                r.imei)
                && JceEquals.equals(imsi,
                r.imsi)
                && JceEquals.equals(model,
                r.model)
                && JceEquals.equals(brand,
                r.brand)
                && JceEquals.equals(osVersion,
                r.osVersion)
                && JceEquals
                .equals(language, r.language)
                && JceEquals.equals(sex,
                r.sex)
                && JceEquals.equals(age,
                r.age)
                && JceEquals.equals(
                productVersion,
                r.productVersion)
                && JceEquals
                .equals(mac, r.mac)
                && JceEquals.equals(ip,
                r.ip)
                && JceEquals.equals(width,
                r.width)
                && JceEquals.equals(height,
                r.height)
                && JceEquals.equals(
                density, r.density)
                && JceEquals.equals(dpi,
                r.dpi);
    }

    public void writeTo(JceOutputStream _os) throws IOException {
        // guid is written without a null check, matching its required read at tag 0.
        _os.write(guid, 0);
        if (null != imei) {
            _os.write(imei, 1);
        }
        if (null != imsi) {
            _os.write(imsi, 2);
        }
        if (null != model) {
            _os.write(model, 3);
        }
        if (null != brand) {
            _os.write(brand, 4);
        }
        if (null != osVersion) {
            _os.write(osVersion, 5);
        }
        if (null != language) {
            _os.write(language, 6);
        }
        // sex and age, like the four screen ints at tags 12 to 15, are primitives and are always
        // written.
        _os.write(sex, 7);
        _os.write(age, 8);
        if (null != productVersion) {
            _os.write(productVersion, 9);
        }
        if (null != mac) {
            _os.write(mac, 10);
        }
        if (null != ip) {
            _os.write(ip, 11);
        }
        _os.write(width, 12);
        _os.write(height, 13);
        _os.write(density, 14);
        _os.write(dpi, 15);
    }

    public void readFrom(JceInputStream _is) throws EOFException {
        guid = _is.read(guid, 0, true);
        imei = _is.read(imei, 1, false);
        imsi = _is.read(imsi, 2, false);
        model = _is.read(model, 3, false);
        brand = _is.read(brand, 4, false);
        osVersion = _is.read(osVersion,
                5, false);
        language = _is.read(language, 6,
                false);
        // sex and age are zeroed before each read so the value passed into read starts at 0.
        sex = 0;
        sex = _is.read(sex, 7, false);
        age = 0;
        age = _is.read(age, 8, false);
        // A new ProductVersion is passed in and the decoded result is cast back. That nested
        // struct uses its own tags 1 to 3 inside tag 9.
        productVersion = new ProductVersion();
        productVersion = (ProductVersion) _is
                .read(productVersion, 9, false);
        mac = _is.read(mac, 10, false);
        ip = _is.read(ip, 11, false);
        // The four screen values are optional and are read in the same order that writeTo emits
        // them.
        width = _is.read(width, 12, false);
        height = _is.read(height, 13, false);
        density = _is.read(density, 14, false);
        dpi = _is.read(dpi, 15, false);
    }
}
