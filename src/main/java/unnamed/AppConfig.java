/*
 * Holds app-wide settings as mutable public statics. Timeouts and keep-alive are in milliseconds
 * (120000 and 600000), and buffer and packet limits are in bytes (2048, 10240, 40960).
 */
package unnamed;

public class AppConfig {

    public static boolean enableLog = true;

    public static int retryCount = 5;

    public static int timeoutMs = 120 * 1000;

    public static String charset = "UTF-8";

    public static int protocolVersion = 0x01;

    public static int bufferSize = 2 * 1024;

    public static int maxPacketSize = 10 * 1024;

    public static int maxBufferSize = 40 * 1024;

    public static int pageSize = 50;

    public static int keepAliveMs = 10 * 60 * 1000;
}
