/*
 * Gets each packet read from the socket and is told when the socket closes.
 */
package unnamed;

public interface PacketListener
{
    String handlePacket(final byte[] packet);

    void onClose(final boolean error);
}
