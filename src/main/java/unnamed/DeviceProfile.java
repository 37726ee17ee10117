package unnamed;

/**
 * What the app needs to know about the phone it runs on, worked out once from the platform name
 * (the "microedition.platform" system property).
 */
public class DeviceProfile {
    /**
     * An absent property becomes "", so every model flag below is false.
     */
    private static final String platform = System.getProperty("microedition.platform") == null ? ""
            : System.getProperty("microedition.platform");
    /**
     * Static fields initialize in text order, so platform and lowerPlatform must stay above the
     * flags that read them.
     */
    private static final String lowerPlatform = platform.toLowerCase();

    /** Samsung phones send no key release, so a press is queued as the release. */
    public static boolean isSamsungModel = lowerPlatform.startsWith("samsung") || lowerPlatform.startsWith("sgh");
    /**
     * These copies start equal to the model test but can be changed on their own.
     */
    public static boolean isSamsungFlagged = isSamsungModel;
    public static boolean isSamsungExtra = isSamsungModel;
    public static boolean isSonyEricssonModel = lowerPlatform.startsWith("sonyericsson");
    public static boolean isNokiaX200 = lowerPlatform.startsWith("nokiax2-00");
    public static boolean isNokia5330 = lowerPlatform.startsWith("nokia5330");
    /**
     * indexOf tests match anywhere in the name; startsWith tests match only at its start.
     */
    public static boolean isU1270 = lowerPlatform.indexOf("u1270") != -1;
    /**
     * True for a U1270 as well.
     */
    public static boolean isU1280Or1270 = isU1270 || lowerPlatform.indexOf("u1280") != -1;
    public static boolean isLgModel = lowerPlatform.startsWith("lg");
    public static boolean isLgFlagged = isLgModel;
    public static boolean isOppoOrMaui = lowerPlatform.indexOf("oppo") != -1 || lowerPlatform.indexOf("maui") != -1;
    /** The sync tab needs the phone's contact book (JSR-75 PIM). */
    public static boolean isPimSupported = System.getProperty("microedition.pim.version") != null;
    /** Contacts read per batch; -1 means the app's own packet size. */
    public static int contactBatchSize = -1;
    /** Extra y offset of a password field's text and of a plain field's text. */
    public static int passwordTextOffset = 0;
    public static int plainTextOffset = 0;

    public static String getPlatform() {
        return platform;
    }
}
