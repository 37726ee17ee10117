package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

public class VoiceTest {

    /** An AMR-NB file: "#!AMR\n" and one frame per given frame type (sizes 13..32, 6, 1 bytes), 20 ms each. */
    static byte[] amr(int[] types) {
        int[] sizes = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1 };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("#!AMR\n".getBytes(), 0, 6);
        for (int i = 0; i < types.length; i++) {
            byte[] frame = new byte[sizes[types[i]]];
            frame[0] = (byte) (types[i] << 3 | 4);
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    static File micFile(byte[] clip) throws Exception {
        File f = File.createTempFile("mic", ".amr");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(clip);
        out.close();
        System.setProperty("capture.audio.file", f.getPath());
        return f;
    }

    @Test
    public void recordingGivesTheMicBytesAndPlaybackLastsItsFrames() throws Exception {
        int[] types = new int[40];
        for (int i = 0; i < types.length; i++) {
            types[i] = i % 3 == 0 ? 7 : i % 3 == 1 ? 0 : 15;
        }
        byte[] clip = amr(types);
        micFile(clip);
        ByteArrayOutputStream recorded = new ByteArrayOutputStream();
        AudioPlayer.startRecording(recorded, true);
        AudioPlayer.stopRecording();
        assertArrayEquals(clip, recorded.toByteArray());

        final CountDownLatch end = new CountDownLatch(1);
        long start = System.currentTimeMillis();
        AudioPlayer.playStream(new ByteArrayInputStream(recorded.toByteArray()), 1, true);
        assertEquals(800000L, AudioPlayer.getDuration());
        AudioPlayer.addListener(new PlayerListener() {
            public void playerUpdate(Player player, String event, Object data) {
                if (event == "endOfMedia") {
                    end.countDown();
                }
            }
        });
        assertTrue(end.await(3, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - start >= 750);
        AudioPlayer.reset();
    }

    /**
     * The app (phone X) records in ChatScreen and sends; phone Y (a raw MsgClient) gets the clip by
     * its URL and sends it back; X fetches it and plays it from ChatScreen for its 2 seconds.
     */
    @Test
    public void voiceFromChatScreenArrivesAndPlaysForItsFrames() throws Exception {
        if (System.getProperty("msgserver.port") == null) {
            MessageServiceTest.start();
        }
        int[] types = new int[100];
        Arrays.fill(types, 7);
        byte[] clip = amr(types);
        micFile(clip);
        long x = 13900000011L, y = 13900000012L;
        if (!AppController.loggedIn) {
            MessageManager.getInstance().startConnect();
            MessageManager.getInstance().confirmMessage(x);
            MessageManager.getInstance().sendToUser(x, MessageServiceTest.consoleAfter("to " + x + ": your activation code is"));
            for (int i = 0; i < 100 && !AppController.loggedIn; i++) {
                Thread.sleep(50);
            }
        }
        x = SessionKeyStore.getInstance().getUserId();
        MessageServiceTest.Phone phoneY = new MessageServiceTest.Phone();
        phoneY.activate(y);

        ChatScreen chat = ChatScreen.getInstance();
        chat.setContact(new FriendItem("Y", String.valueOf(y)));
        MainCanvas canvas = MainCanvas.getInstance();
        chat.inputMode = 1;
        UiWidgetTest.key(chat, canvas.getKeyCode(Canvas.DOWN)); // from 文字 to 语音
        UiWidgetTest.key(chat, canvas.getKeyCode(Canvas.FIRE)); // 对讲
        UiWidgetTest.key(chat, canvas.getKeyCode(Canvas.FIRE)); // 发送
        MsgPacket got = phoneY.nextMessage();
        assertEquals(8, got.msgType);
        assertEquals(x, got.fromUin);
        phoneY.send(phoneY.client.requestDownloadFile(got.msgId, (short) 8, String.valueOf(x)));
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
        assertArrayEquals(clip, fetched.toByteArray());

        phoneY.send(phoneY.client.requestCsPackageAt(7, (byte) 0, Arrays.copyOfRange(clip, 6, clip.length), 8));
        phoneY.send(phoneY.client.requestCsPackageAt(7, (byte) 1, new byte[0], 7));
        phoneY.send(phoneY.client.buildClientMsg(new byte[0], (short) 8, 7, y, x));
        Vector items = null;
        for (int i = 0; i < 100; i++) {
            items = DownloadQueue.getInstance().findDownloads(String.valueOf(x), new String[] { String.valueOf(y) });
            if (items != null && ((MessageRecord) items.lastElement()).getPriority() == 1) {
                break;
            }
            Thread.sleep(50);
        }
        assertEquals(8, ((MessageRecord) items.lastElement()).getSubType());
        chat.loadMessages();
        chat.selectedIndex = chat.messageCount - 1;
        chat.onMenuSelected(1); // 播放
        assertEquals(2, ChatScreen.audioLength);
        AudioPlayer.reset();
    }
}
