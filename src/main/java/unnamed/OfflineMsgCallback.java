package unnamed;

/**
 * Told the answer to a request for offline messages.
 */
public interface OfflineMsgCallback {
    /**
     * Receives the count from the answer.
     */
    void onCount(int count);

    void onFlag(int flag);
}
