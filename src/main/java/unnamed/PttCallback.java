package unnamed;

/**
 * The answer to a search for one phone number among the registered users: a match (whether
 * already a friend, the name, the number) or none.
 */
public interface PttCallback {

    void onResult(boolean exists, String nick, long qq);

    void onFinish();
}
