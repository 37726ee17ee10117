package unnamed;

/**
 * Callback taking a single int value.
 */
public interface IntCallback {
    void invoke(int value);
}
