package unnamed;

/**
 * Told the long activation code the server issued.
 */
public interface LongActivateCallback {
    /**
     * Receives the code exactly as the server issued it.
     */
    void onActivateCode(String activateCode);

    void onMessage(String message);
}
