/*
 * Builds an encrypted request string from the locale code, a fixed version and a device
 * identifier. getImei probes vendor system properties and then a stored value. As a last resort it
 * makes a 15-digit number from the current time and stores it. buildRequest joins these into a
 * query string and encrypts it with TeaEncryptor.
 */
package unnamed;

public abstract class RequestUtil {
    public static boolean debugMode = false;
    public static String localeCode = "LC_PLACEHOLDER";
    public static int version = 3;
    public static int errorCount = 0;
    public static String fallbackId = "0";
    public static String signKey = "SIGN_KEY_PLACEHOLDER";

    public static String getImei() {
        String imei = null;
        // Any Throwable from a lookup ends the probing. The value found so far, possibly none,
        // then goes to the fallback below.
        try {
            // Sony Ericsson
            imei = System.getProperty("com.sonyericsson.imei");
            // Each later probe runs only while the value is still null or empty, so the first
            // non-empty property wins.
            if (imei == null || "".equals(imei)) {
                imei = System.getProperty("phone.imei");
            }
            if (imei == null || "".equals(imei)) {

                // Nokia
                imei = System.getProperty("com.nokia.IMEI");
            }
            if (imei == null || "".equals(imei)) {

                // Nokia
                imei = System.getProperty("com.nokia.mid.imei");
            }
            if (imei == null || "".equals(imei)) {
                imei = System.getProperty("IMEI");
            }
            if (imei == null || "".equals(imei)) {

                // 三星
                imei = System.getProperty("com.samsung.imei");
            }
            if (imei == null || "".equals(imei)) {

                // 西门子
                imei = System.getProperty("com.siemens.imei");
            }
            if (imei == null || "".equals(imei)) {

                // 摩托罗拉
                imei = System.getProperty("com.motorola.IMEI");
            }

            if (imei == null || "".equals(imei)) {
                // The stored slot is checked before a new identifier is made, so a value saved by
                // an earlier fallback is found here first.
                imei = RmsStorage.loadString(262144);
            }
        } catch (Throwable t) {
        }
        // no IMEI available: use a stored, zero-padded 15-digit substitute
        if (imei == null || "".equals(imei)) {
            imei = new StringBuffer().append("").append(AppUtil.nowMillis())
                    .toString();
            int size = 15;
            int len = imei.length();
            // Pads on the left. A 13-digit time such as 1234567890123 gets two zeros and becomes
            // 001234567890123. A value already 15 or more digits long is left unchanged.
            for (int i = 0; i < size - len; i++) {
                imei = new StringBuffer().append("0").append(imei).toString();
            }
            RmsStorage.saveString(262144, imei);
        }
        return new StringBuffer().append("java:").append(imei).toString();
    }

    public static String buildRequest() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("lc=").append(localeCode);
        buffer.append("&ver=").append("1.0.").append("0035");
        // getImei already prefixes its result with "java:", so this parameter reads
        // imei=J2ME:java: followed by the digits.
        buffer.append("&imei=J2ME:").append(getImei());
        try {
            TeaEncryptor cipher = new TeaEncryptor(
                    "CIPHER_KEY_PLACEHOLDER".getBytes());
            return cipher.encryptToString(buffer.toString().getBytes());
        } catch (IllegalArgumentException e) {
            // no usable 16-byte key: the link goes without the parameter, as CipherUtil gives no
            // result when its cipher fails
            return "";
        }
    }
}
