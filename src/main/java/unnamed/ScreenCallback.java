package unnamed;

/**
 * Told which button (by its index) was fired.
 */
public interface ScreenCallback {
    void onSelectMode(int index);
}
