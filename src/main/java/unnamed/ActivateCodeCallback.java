package unnamed;

/**
 * Told the server's message after a request for an activation code.
 */
public interface ActivateCodeCallback {
    /**
     * Receives the reply text only; no numeric result comes with it.
     */
    void onMessage(String message);
}
