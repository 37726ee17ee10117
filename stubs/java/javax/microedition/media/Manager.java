/*
 * Stand-in for the phone's JSR-135 Manager (the microphone and the AMR player). MicroEmulator
 * 2.0.4's Manager returns null for "capture://audio" and for "audio/amr"; this class has the same
 * name and comes before it on the class path. Only the members the app calls.
 * - createPlayer("capture://audio"): a player whose RecordControl "records" the bytes of the AMR
 *   file named by the system property capture.audio.file (written to the record stream on commit).
 * - createPlayer(InputStream, "audio/amr"): a player that plays nothing, reports the duration its
 *   AMR-NB frames give (20 ms each) and sends END_OF_MEDIA to its listeners once that has passed.
 * Anything else gives null, as MicroEmulator's Manager does for what it does not support (the
 * app's other types are only asked for by AudioPlayer.playFile, which nothing calls).
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.media.control.RecordControl;

import org.microemu.midp.media.BasicPlayer;

public final class Manager {

    /** AMR-NB frame size in bytes (header byte included) by the frame type, bits 3-6 of the header. */
    private static final int[] FRAME_SIZES = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1 };

    public static Player createPlayer(String locator) throws IOException, MediaException {
        // Any other locator gives null here; JSR-135's Manager throws MediaException for a locator
        // it can't play.
        return "capture://audio".equals(locator) ? new AmrPlayer(null) : null;
    }

    public static Player createPlayer(InputStream in, String type) throws IOException, MediaException {
        // A null or other type gives null; JSR-135's Manager throws MediaException for an
        // unsupported type and tries to detect a null one.
        if (!"audio/amr".equals(type)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return new AmrPlayer(out.toByteArray());
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
    }

    /** A capture player (clip null) or an AMR player for the given clip. */
    static class AmrPlayer extends BasicPlayer implements RecordControl, Runnable {
        private final byte[] clip;
        private OutputStream recordStream;
        private boolean recorded;

        AmrPlayer(byte[] clip) {
            this.clip = clip;
        }

        public long getDuration() {
            if (clip == null) {
                return TIME_UNKNOWN;
            }
            int frames = 0;
            int i = clip.length >= 6 && new String(clip, 0, 6).equals("#!AMR\n") ? 6 : 0;
            for (; i < clip.length; i += FRAME_SIZES[(clip[i] >> 3) & 15]) {
                frames++;
            }
            return frames * 20000L;
        }

        public void start() throws MediaException {
            super.start();
            if (clip != null) {
                new Thread(this).start();
            }
        }

        public void run() {
            try {
                Thread.sleep(getDuration() / 1000L);
            } catch (InterruptedException e) {
            }
            if (getState() != STARTED) {
                return;
            }
            setState(PREFETCHED);
            Vector listeners = getListenersVector();
            // Backwards, so a listener may remove itself from inside playerUpdate.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA,
                        new Long(getDuration()));
            }
        }

        public void close() {
            setState(CLOSED);
        }

        public String getContentType() {
            return "audio/amr";
        }

        public Control getControl(String name) {
            return clip == null && "RecordControl".equals(name) ? this : null;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public void setRecordStream(OutputStream stream) {
            recordStream = stream;
        }

        public void startRecord() {
            recorded = true;
        }

        public void stopRecord() {
        }

        public void commit() throws IOException {
            if (!recorded) {
                return;
            }
            recorded = false;
            String file = System.getProperty("capture.audio.file");
            if (file == null) {
                throw new IOException("no microphone: system property capture.audio.file is not set");
            }
            InputStream in = new FileInputStream(file);
            try {
                copy(in, recordStream);
            } finally {
                in.close();
            }
        }

        public void reset() {
            recorded = false;
        }
    }
}
