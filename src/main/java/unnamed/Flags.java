package unnamed;

/**
 * The sync tab's home screen (CallLogSyncScreen) under the name the app opens it by, with the
 * static sync state the sync screens share: syncMode is the direction chosen there (0 upload,
 * 1 download), syncAction the operation asked for in SyncModeScreen, and currentOp the operation
 * the engine runs (0 login, 1 merge to server, 2 overwrite server, 3 merge to phone, 4 overwrite
 * phone). launchCount and reportCount make the engine's first-use hooks run once.
 */
public class Flags extends CallLogSyncScreen {
    /**
     * The currentOp value for sign-in, which is also its starting value. The counters are not
     * final, so they can change after the first run.
     */
    public static final int LOGIN = 0;
    public static int currentOp = 0;
    public static int launchCount = 0;
    public static int reportCount = 0;
}
