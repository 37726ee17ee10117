package unnamed;

import java.util.Vector;

/**
 * Told which of the asked phone numbers use the service.
 */
public interface MidMatchCallback {
    /** Long phone numbers, zeros left out. */
    void onMatched(Vector ids);
}
