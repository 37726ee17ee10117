package unnamed;

/**
 * Told the outcome of an activation-code check.
 */
public interface CheckActivateCallback {
    /**
     * Three separate callbacks; an implementer handles each value on its own.
     */
    void onResult(String result);

    void onMessage(String message);

    void onUin(long uin);
}
