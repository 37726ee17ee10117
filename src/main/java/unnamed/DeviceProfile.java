package unnamed;

/**
 * What the app needs to know about the phone it runs on, worked out once from the platform name
 * (the "microedition.platform" system property).
 */
public class DeviceProfile {
    private static final String platform = System.getProperty("microedition.platform") == null ? ""
            : System.getProperty("microedition.platform");
    private static final String p = platform.toLowerCase();

    /** Samsung phones send no key release, so a press is queued as the release. */
    public static boolean isSamsungModel = p.startsWith("samsung") || p.startsWith("sgh");
    public static boolean isSamsungFlagged = isSamsungModel;
    public static boolean isSamsungExtra = isSamsungModel;
    public static boolean isSonyEricssonModel = p.startsWith("sonyericsson");
    public static boolean isNokiaX200 = p.startsWith("nokiax2-00");
    public static boolean isNokia5330 = p.startsWith("nokia5330");
    public static boolean isU1270 = p.indexOf("u1270") != -1;
    public static boolean isU1280Or1270 = isU1270 || p.indexOf("u1280") != -1;
    public static boolean isLgModel = p.startsWith("lg");
    public static boolean isLgFlagged = isLgModel;
    public static boolean isOppoOrMaui = p.indexOf("oppo") != -1 || p.indexOf("maui") != -1;
    /** The sync tab needs the phone's contact book (JSR-75 PIM). */
    public static boolean isDefaultEnabled = System.getProperty("microedition.pim.version") != null;
    /** Contacts read per batch; -1 means the app's own packet size. */
    public static int screenBufferLimit = -1;
    /** Extra y offset of a password field's text and of a plain field's text. */
    public static int variantOffset = 0;
    public static int variantIndex = 0;

    public static String getPlatform() {
        return platform;
    }
}
