package unnamed;

import java.util.Vector;

/**
 * Listener of the sync engine (GameController): onEvent for login and sync outcomes (10,
 * 1001-1011, 1100-1107), onFailure for network failures (2001-2003), and onResult for progress
 * (3001-3004, args[0] an Integer percentage).
 */
public interface ResponseListener extends ResultListener {
    void onEvent(int event, Vector args);

    void onFailure(int code, String message);
}
