package unnamed;

/**
 * Told by PttController when a push-to-talk recording starts and which state its clip ended in.
 */
public interface PttStateListener {
    /**
     * Called when a recording starts; the clip's end comes later through onStateChanged.
     */
    void onStart();

    void onStateChanged(int state);
}
