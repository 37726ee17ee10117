package unnamed;

/**
 * Told a push id the server sent.
 */
public interface PushIdCallback {
    void onUin(long uin);

    /**
     * Receives the id field of a PushId push.
     */
    void onPushId(long id);
}
