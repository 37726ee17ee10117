package unnamed;

public class DatabaseHolder {
    public static DatabaseHolder instance;

    private MsgClient database = new MsgClient();

    /**
     * Lazily creates the instance without synchronization, so concurrent first calls may each
     * build one.
     */
    public static DatabaseHolder getInstance(){
        if (instance == null)
            instance = new DatabaseHolder();
        return instance;
    }

    public MsgClient getDatabase() {
        return database;
    }

}
