package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Push-to-talk: records a voice clip through AudioPlayer for one peer, and on flush sends it the
 * way ChatScreen.sendMessageData resends one: the whole clip to sendBinaryMessage, then its AMR
 * frames (without the 6-byte "#!AMR\n" header) in 600-byte raw packets and a closing packet.
 */
public class PttController {
    private PttStateListener listener;
    private boolean running;
    private long peer;

    public void setListener(PttStateListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The listener must be set first, since onStart is called on it.
     */
    public void startRecording(long peer, String extra, long x) {
        this.peer = peer;
        running = true;
        AudioPlayer.startRecording(new ByteArrayOutputStream(), true);
        listener.onStart();
    }

    public void stopRecording() {
        AudioPlayer.stopRecording();
        running = false;
    }

    public void flush() {
        AudioPlayer.stopRecording();
        ByteArrayOutputStream recorded = AudioPlayer.getRecordStream();
        byte[] data = recorded == null ? null : recorded.toByteArray();
        // A clip no longer than its 6-byte header sends nothing.
        if (data != null && data.length > 6) {
            MessageManager mm = MessageManager.getInstance();
            long id = mm.sendBinaryMessage(true, String.valueOf(SessionKeyStore.getInstance().getUserId()),
                    new String[] { String.valueOf(peer) }, data, 0, 0);
            short sequence = 0;
            // Payloads of 600 bytes from offset 6: a 1606-byte clip gives packets of 600, 600 and
            // 400 with sequence 0 to 2, then the closing packet with sequence 3.
            for (int offset = 6; offset < data.length; offset += 600) {
                // Each data packet's first id is id + 1 + sequence; the closing packet uses id
                // itself.
                mm.sendRaw(peer, (int) id + 1 + sequence, (int) id, sequence++, (byte) 0, data, offset,
                        Math.min(600, data.length - offset));
            }
            // Only the closing packet's result decides the state; a negative return means it
            // failed.
            int state = mm.sendRaw(peer, (int) id, (int) id, sequence, (byte) 1, null, 0, 0) < 0L
                    ? MessageManager.STATUS_FAILED : MessageManager.STATUS_SENT;
            DownloadQueue.getInstance().changeItemState(id, state);
            listener.onStateChanged(state);
        }
        running = false;
    }
}
