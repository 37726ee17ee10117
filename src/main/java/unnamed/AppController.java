/*
 * Application-wide singleton that holds the MIDlet and creates the screens and controllers on
 * demand. startMidlet runs startApp only once. startApp puts the canvas on the display with a
 * LoginInfo screen, starts the canvas UI thread, and then starts an InitTask thread that calls
 * loadStoredState. loadStoredState copies the saved update info and login session from record
 * storage into static fields and SessionKeyStore, then starts the engine, prepares the login and
 * log screens, and finally starts loginInfo. Each getX method creates its object on the first call
 * and returns the same object afterwards, except getChatScreen, which reads the ChatScreen
 * singleton instead.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AppController {

    public MIDlet midlet = null;
    /**
     * Cleared on the first startMidlet call, so any later call only replaces the MIDlet reference
     * and does not rebuild the UI.
     */
    boolean firstStart = true;

    /**
     * Set by the first getInstance call and returned by every later call.
     */
    private static AppController instance;
    public MainCanvas canvas = null;
    public GameController engine = null;
    private Flags syncHome = null;
    private LogScreen logScreen = null;
    private LoginScreen loginScreen = null;
    private CacheSyncScreen cacheSyncScreen = null;
    private SyncModeScreen syncModeScreen = null;
    private QqPasswordScreen qqPasswordScreen = null;
    private VerifyCodeForm verifyCodeForm = null;
    private Settings settingsScreen = null;
    private UnsupportedPhoneScreen unsupportedPhoneScreen = null;
    private ChatManager chatManager;
    private LoginInfo loginInfo = null;
    private ChatScreen chatScreen = null;
    private QqEnableScreen qqEnableScreen = null;
    /**
     * Set by loadStoredState when a saved login record exists.
     */
    public static boolean loggedIn = false;

    /**
     * Set when either update record is present, even if reading its contents then fails.
     */
    public static boolean hasUpdateInfo = false;
    public static String updateVersion = null;
    public static int updateCode;
    public static String updateMessage = "";
    public static long updateTime;
    private FriendListScreen friendListScreen = null;

    public static AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    public void startApp() {
        // setMidlet returns the canvas singleton, so the canvas and this controller share one
        // MIDlet.
        canvas = MainCanvas.getInstance().setMidlet(this.midlet);
        loginInfo = new LoginInfo();
        // Passing false keeps loginInfo off the canvas history stack, so popScreen and popTo never
        // return to it.
        canvas.setScreen(loginInfo, false);
        Display.getDisplay(this.midlet).setCurrent(canvas);
        // The UI thread starts before InitTask, so loginInfo ticks and paints while stored state
        // loads on the other thread.
        canvas.startUiThread();
        (new Thread(new InitTask(this))).start();
    }

    public void startMidlet(MIDlet midlet) {
        this.midlet = midlet;
        if (firstStart) {
            firstStart = false;
            this.startApp();
        }
    }

    public void exit() {
        this.midlet.notifyDestroyed();
    }

    /**
     * Each record is parsed in its saved field order: "updateinfo" holds an int code and a UTF
     * message, "updateinfotime" holds a long, and "rmslogin" holds a long uin, a UTF session key
     * and a long login time. A read that fails prints its stack trace and leaves the remaining
     * fields of that record unchanged.
     */
    private void loadStoredState() {
        DataInputStream dis = null;
        ByteArrayInputStream bais = null;
        byte[] response = null;

        response = RmsStorage.loadRawRecord("updateinfo"); //load from record store
        if (response != null) {
            AppController.hasUpdateInfo = true;

            bais = new ByteArrayInputStream(response);
            dis = new DataInputStream(bais);
            try {
                AppController.updateCode = dis.readInt();
                AppController.updateMessage = dis.readUTF();
            } catch (IOException io) {
                io.printStackTrace();
            };
        }
        response = null;

        response = RmsStorage.loadSnapshot("updateinfotime"); //load from record store
        if (response != null) {
            AppController.hasUpdateInfo = true;

            bais = new ByteArrayInputStream(response);
            dis = new DataInputStream(bais);
            try {
                AppController.updateTime = dis.readLong();
            } catch (IOException io) {
                io.printStackTrace();
            };
        }
        response = null;

        dis = null;
        response = RmsStorage.loadBytes("rmslogin"); //load from record store
        if (response != null) {
            // Contacts and the download queue are loaded only when a saved login record exists.
            ContactStore.getInstance().load();
            DownloadQueue.getInstance().load();
            // loggedIn is set before the record is parsed, so it stays true even if parsing fails.
            AppController.loggedIn = true; //Already logged in
            bais = new ByteArrayInputStream(response);
            dis = new DataInputStream(bais);
            try {
                SessionKeyStore.getInstance().setUin(dis.readLong()); //uid
                SessionKeyStore.getInstance().setSessionKey(dis.readUTF()); //sessionKey                                    
                SessionKeyStore.getInstance().setLoginTime(dis.readLong()); //loginTime
                bais.close();
                dis.close();

            } catch (Exception e) {
                e.printStackTrace();
            };
            bais = null;
            dis = null;
        }
        response = null;

        // Text field colours are set before the login screen layout is built below.
        StaticTextField.setColors(0x00FDAC00, 0x00FFFFFF, 0x003484C4, 0x00FDCA00, 0x00C4C4C4, 0x00F0F0F0, 0x00C4C4C4);

        this.getChatManager();
        // An exception from engine start or screen setup is printed and skipped, so
        // loginInfo.start still runs.
        try {
            this.engine = this.getEngine();
            this.engine.start();

            this.getLoginScreen().initLayout();
            this.getLogScreen().loadEntries();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // loginInfo starts last, after stored state, the engine and the screens are ready.
        this.loginInfo.start();
    }

    /**
     * The same lazy pattern is used by each getter below: create on the first call, then return
     * the stored object.
     */
    public GameController getEngine() {
        if (null == engine) {
            engine = new GameController();
        }
        return engine;
    }

    public Flags getSyncHome() {
        if (null == syncHome) {
            syncHome = new Flags();
        }
        return syncHome;
    }

    public UnsupportedPhoneScreen getUnsupportedPhoneScreen() {
        if (null == unsupportedPhoneScreen) {
            unsupportedPhoneScreen = new UnsupportedPhoneScreen();
        }
        return unsupportedPhoneScreen;
    }

    public LoginScreen getLoginScreen() {
        if (null == loginScreen) {
            loginScreen = new LoginScreen();
        }
        return loginScreen;
    }

    public LogScreen getLogScreen() {
        if (logScreen == null) {
            logScreen = new LogScreen();
        }
        return logScreen;
    }

    public VerifyCodeForm getVerifyCodeForm() {
        if (null == verifyCodeForm) {
            verifyCodeForm = new VerifyCodeForm();
        }
        return verifyCodeForm;
    }

    public CacheSyncScreen getCacheSyncScreen() {
        if (null == cacheSyncScreen) {
            cacheSyncScreen = new CacheSyncScreen();
        }
        return cacheSyncScreen;
    }

    public SyncModeScreen getSyncModeScreen() {
        if (syncModeScreen == null) {
            syncModeScreen = new SyncModeScreen();
        }
        return syncModeScreen;
    }

    /**
     * The input field is cleared on every call, so each caller gets an empty password field even
     * when the screen is reused.
     */
    public QqPasswordScreen getQqPasswordScreen() {
        if (qqPasswordScreen == null) {
            qqPasswordScreen = new QqPasswordScreen();
        }
        qqPasswordScreen.getInputField().setText("");
        return qqPasswordScreen;
    }

    public Settings getSettingsScreen() {
        if (settingsScreen == null) {
            settingsScreen = new Settings();
        }
        return settingsScreen;
    }

    public ChatManager getChatManager() {
        if (null == chatManager) {
            chatManager = new ChatManager();
        }
        return chatManager;
    }

    public QqEnableScreen getQqEnableScreen() {
        if (qqEnableScreen == null) {
            qqEnableScreen = new QqEnableScreen();
        }
        return qqEnableScreen;
    }

    /**
     * Always re-reads the ChatScreen singleton instead of caching it.
     */
    public ChatScreen getChatScreen() {
        this.chatScreen = ChatScreen.getInstance();
        return this.chatScreen;
    }

    /**
     * The name search filters the friend list in place, so its result is the friend list.
     */
    public FriendListScreen getSearchScreen() {
        return getFriendListScreen();
    }

    public FriendListScreen getFriendListScreen() {
        if (this.friendListScreen == null) {
            this.friendListScreen = new FriendListScreen();
        }
        return this.friendListScreen;
    }

    /**
     * Package-level static bridge that lets InitTask call the private loadStoredState.
     */
    static void runLoadState(AppController app) {
        app.loadStoredState();
    }

}
