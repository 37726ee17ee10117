package unnamed;

/**
 * The signed-in account: its uin (the activated phone number), session key and login time, as
 * kept in the "rmslogin" record.
 */
public class SessionKeyStore {

    private static SessionKeyStore instance;

    private long uin;
    private String sessionKey;
    private long loginTime;

    /**
     * Created on the first call and kept in a static field from then on.
     */
    public static SessionKeyStore getInstance() {
        if (instance == null) {
            instance = new SessionKeyStore();
        }
        return instance;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public long getUserId() {
        return uin;
    }

    /**
     * The key bytes for the session cipher, or null before a login.
     */
    public byte[] getSessionKey() {
        // String.getBytes() uses the platform's default charset, so a non-ASCII key gives
        // platform-dependent bytes.
        return sessionKey == null ? null : sessionKey.getBytes();
    }

    /**
     * A login that succeeds: keeps the account and saves it to "rmslogin", which the next start
     * reads back.
     */
    public void login(long uin, String sessionKey) {
        setUin(uin);
        setSessionKey(sessionKey);
        // The time is set before saving so the stored record carries this login's time.
        setLoginTime(System.currentTimeMillis());
        RmsStorage.saveLogin(uin, sessionKey, loginTime);
        // loggedIn is raised only after the record is written.
        AppController.loggedIn = true;
    }
}
