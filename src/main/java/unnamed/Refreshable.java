package unnamed;

/**
 * Told to reload what it shows after the data behind it changed.
 */
public interface Refreshable {
    void refresh();
}
