package unnamed;

/**
 * Told the sequence number a CSPackage request carries.
 */
public interface SendResultCallback {
    void onSeq(int seq);
}
