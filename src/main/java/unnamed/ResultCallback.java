package unnamed;

/**
 * Told by RequestManager whether a RequestTask went through.
 */
public interface ResultCallback {
    void onResult(RequestTask task, boolean success);
}
