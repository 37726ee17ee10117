package unnamed;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

/**
 * The program as a user starts it: MicroEmulator runs com.tencent.MainMidlet on a new phone, and
 * the splash hands over to the first screen of the activation path.
 */
public class StartTest {

    @Test
    public void newPhoneOpensTheActivationScreen() throws Exception {
        // An empty home directory means nothing stored by earlier runs is found, as on a new
        // phone.
        File home = File.createTempFile("phone", "");
        home.delete();
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        System.setProperty("msgserver.host", "127.0.0.1");
        // Nothing listens on port 1, so connection attempts fail at once.
        System.setProperty("msgserver.port", "1");
        // the network probe and its gateways on this machine too
        System.setProperty("net.probe.url", "http://127.0.0.1:1/");
        System.setProperty("net.proxy.host", "127.0.0.1");
        Headless.main(new String[] { "com.tencent.MainMidlet" });
        // The MIDlet's classes come from MicroEmulator's own class loader, so the screen is read
        // through it.
        Object screen = null;
        // Polls for up to 100 x 100 ms = 10 s, and keeps waiting while the splash (LoginInfo) is
        // still shown.
        for (int i = 0; i < 100 && (screen == null || screen.getClass().getName().equals("unnamed.LoginInfo")); i++) {
            Thread.sleep(100);
            Object midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null) {
                Class canvas = midlet.getClass().getClassLoader().loadClass("unnamed.MainCanvas");
                Object instance = canvas.getMethod("getInstance").invoke(null);
                screen = canvas.getMethod("getScreen").invoke(instance);
            }
        }
        assertNotNull(screen);
        assertEquals("unnamed.QqEnableScreen", screen.getClass().getName());
    }
}
