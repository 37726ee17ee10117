package unnamed;

import java.util.Vector;

/**
 * Told each part of a login answer.
 */
public interface LoginCallback {
    /**
     * The login result code; the other callbacks carry the rest of the same answer.
     */
    void onResult(int result);

    void onErrorMsg(String errorMsg);

    void onFlags(int flags);

    void onLevel(int level);

    void onScore(int score);

    void onRank(int rank);

    void onMessage(String message);

    void onExpire(int expire);

    /** ItemInfo elements, or null when the answer has none. */
    void onItems(Vector items);
}
