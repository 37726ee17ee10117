package unnamed;

/**
 * Told the URL to fetch a file from.
 */
public interface DownloadCallback {
    void onFileUrl(String url);
}
