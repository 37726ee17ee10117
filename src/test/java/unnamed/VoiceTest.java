package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class VoiceTest {

    @BeforeClass
    public static void phone() throws Exception {
        MessageServiceTest.start();
    }

    /** The microphone's AMR file: 150 frames of 12.2 kbit/s (32 bytes, 20 ms each) = 3 s. */
    static byte[] clip() {
        // 6 header bytes + 150 × 32 = 4806 bytes.
        byte[] clip = new byte[6 + 150 * 32];
        System.arraycopy("#!AMR\n".getBytes(), 0, clip, 0, 6);
        for (int i = 6; i < clip.length; i += 32) {
            // Every frame header: (0x3C >> 3) & 15 = 7, the frame type that Manager's table sizes
            // at 32 bytes.
            clip[i] = 0x3C;
        }
        return clip;
    }

    /**
     * The app (phone X) records in ChatScreen and sends; phone Y (a raw MsgClient) gets the clip by
     * its URL and sends it back; X fetches it and plays it from ChatScreen for its 3 seconds; a resend
     * from ChatScreen's menu brings Y the same clip.
     */
    @Test
    public void voiceFromChatScreenArrivesAndPlaysForItsFrames() throws Exception {
        // The clip's 4800 bytes after the "#!AMR\n" header go out in exactly 8 pieces of 600.
        byte[] clip = clip();
        File mic = File.createTempFile("mic", ".amr");
        mic.deleteOnExit();
        FileOutputStream out = new FileOutputStream(mic);
        out.write(clip);
        out.close();
        // The capture player reads the microphone's bytes from the file this property names.
        System.setProperty("capture.audio.file", mic.getPath());
        long x = 13900000011L, y = 13900000012L;
        MessageManager.getInstance().startConnect();
        MessageManager.getInstance().requestActivationCode(x);
        MessageManager.getInstance().checkActivationCode(x, MessageServiceTest.consoleAfter("to " + x + ": your activation code is"));
        // Waits at most 100 × 50 ms = 5 s for X's login to finish.
        for (int i = 0; i < 100 && !AppController.loggedIn; i++) {
            Thread.sleep(50);
        }
        MessageServiceTest.Phone phoneY = new MessageServiceTest.Phone();
        phoneY.activate(y);

        ChatScreen chat = ChatScreen.getInstance();
        chat.setContact(new FriendItem("Y", String.valueOf(y)));
        MainCanvas canvas = MainCanvas.getInstance();
        chat.inputMode = 1;
        UiWidgetTest.key(chat, canvas.getKeyCode(Canvas.DOWN)); // from 文字 to 语音
        UiWidgetTest.key(chat, canvas.getKeyCode(Canvas.FIRE)); // 对讲
        UiWidgetTest.key(chat, canvas.getKeyCode(Canvas.FIRE)); // 发送
        assertArrayEquals(clip, fetch(phoneY, x));

        // Y uploads the frames without the header, then an empty piece, then the voice message
        // itself (type 8) from y to x.
        phoneY.send(phoneY.client.requestCsPackageAt(7, (byte) 0, Arrays.copyOfRange(clip, 6, clip.length), 8));
        phoneY.send(phoneY.client.requestCsPackageAt(7, (byte) 1, new byte[0], 7));
        phoneY.send(phoneY.client.buildClientMsg(new byte[0], (short) 8, 7, y, x));
        Vector items = null;
        // Polls for up to 5 s until the newest stored message with y is incoming (direction 1).
        for (int i = 0; i < 100; i++) {
            items = DownloadQueue.getInstance().findMessages(String.valueOf(x), new String[] { String.valueOf(y) });
            if (items != null && ((MessageRecord) items.lastElement()).getDirection() == 1) {
                break;
            }
            Thread.sleep(50);
        }
        assertEquals(8, ((MessageRecord) items.lastElement()).getSubType());
        chat.loadMessages();
        chat.selectedIndex = chat.messageCount - 1;
        chat.onMenuSelected(1); // 播放
        // 150 frames × 20 ms = 3 s.
        assertEquals(3, ChatScreen.audioLength);
        AudioPlayer.reset();

        // The message before Y's reply is X's own clip.
        chat.selectedIndex = chat.messageCount - 2; // X's own clip
        chat.onMenuSelected(5); // 重发
        assertArrayEquals(clip, fetch(phoneY, x));
    }

    /** A repaint that comes two seconds after the last tick still moves the playback countdown on. */
    @Test
    public void lateRepaintMovesPlaybackOn() throws Exception {
        String[] peer = { "13900000013" };
        ChatScreen chat = ChatScreen.getInstance();
        chat.setContact(new FriendItem("Z", peer[0]));
        DownloadQueue.getInstance().submit(true, peer[0], String.valueOf(SessionKeyStore.getInstance().getUserId()), peer, 0,
                new MessageRecord(8, "", peer[0], clip(), 1));
        chat.loadMessages();
        chat.selectedIndex = 0;
        chat.onMenuSelected(1); // 播放
        Field tick = ChatScreen.class.getDeclaredField("lastTickTime");
        tick.setAccessible(true);
        // The last tick is set 2.5 s back, so this paint sees more than two seconds pass; the 3 s
        // countdown is expected at 1.
        tick.setLong(chat, System.currentTimeMillis() - 2500);
        chat.paintContent(Image.createImage(176, 220).getGraphics());
        assertEquals(1, ChatScreen.countdown);
        AudioPlayer.reset();
    }

    /** Phone Y's next message: a voice message from x, fetched by its URL. */
    static byte[] fetch(MessageServiceTest.Phone phoneY, long x) throws Exception {
        MsgPacket got = phoneY.nextMessage();
        assertEquals(8, got.msgType);
        assertEquals(x, got.fromUin);
        phoneY.send(phoneY.client.requestDownloadFile(got.msgId, (short) 8, String.valueOf(x)));
        // A one-element array, since the anonymous callback can write only through a final local.
        final String[] url = new String[1];
        phoneY.client.parseDownloadResponse(phoneY.read("RespDownLoadFile"), new DownloadCallback() {
            public void onFileUrl(String u) {
                url[0] = u;
            }
        });
        InputStream in = new URL(url[0]).openStream();
        ByteArrayOutputStream fetched = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;) {
            fetched.write(b);
        }
        return fetched.toByteArray();
    }
}
