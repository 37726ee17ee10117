package unnamed;

/**
 * Callback taking the id of the chosen menu entry.
 */
public interface IntCallback {
    void onMenuSelected(int value);
}
