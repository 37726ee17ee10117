package unnamed;

/**
 * Told a message the server pushed.
 */
public interface SvrMsgCallback {
    void onFromUin(long fromUin);

    void onMsg(MsgPacket msg);

    void onStatus(boolean status);
}
