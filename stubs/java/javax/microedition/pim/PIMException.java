// Stand-in for JSR-75's javax.microedition.pim.PIMException (the phone host has no PIM API).
package javax.microedition.pim;

/**
 * Only a message here; JSR-75's also gives a reason code through getReason.
 */
public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
