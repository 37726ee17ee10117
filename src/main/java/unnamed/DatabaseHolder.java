/*
 * Lazily creates one shared holder on the first getInstance call and exposes the single MsgClient
 * built with it.
 */
package unnamed;

public class DatabaseHolder {
    public static DatabaseHolder instance;

    private MsgClient client = new MsgClient();

    public static DatabaseHolder getInstance(){
        if (instance == null)
            instance = new DatabaseHolder();
        return instance;
    }

    public MsgClient getClient() {
        return client;
    }

}
