// Stand-in for JSR-75's javax.microedition.pim.UnsupportedFieldException.
package javax.microedition.pim;

/**
 * Unlike JSR-75's class, it keeps no field number and has no getField.
 */
public class UnsupportedFieldException extends RuntimeException {
    public UnsupportedFieldException(String message) {
        super(message);
    }
}
