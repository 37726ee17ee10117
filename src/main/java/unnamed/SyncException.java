package unnamed;

/**
 * Thrown by PacketBase.get when a stored value does not decode as the type asked for.
 */
public class SyncException extends PacketException {
    public SyncException(String s) {
        super(s);
    }
}
