/*
 * Unchecked exception that carries only a message string.
 */
package unnamed;

public class PacketDecodeException extends RuntimeException {
    public PacketDecodeException(String s){
        super(s);
    }
}
