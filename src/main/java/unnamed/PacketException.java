/*
 * Unchecked exception holding just a message, passed to RuntimeException.
 */
package unnamed;

public class PacketException extends RuntimeException {
    public PacketException(String s){
        super(s);
    }
}
