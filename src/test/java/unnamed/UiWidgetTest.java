/*
 * Starts MicroEmulator's default device with no window and checks the widget behaviour the screens
 * depend on: menu keys, soft keys and taps, text wrapping, password masking and key release.
 * phone() is the shared setup that other test classes call as their own @BeforeClass. It also
 * points the message server and network probe at loopback and gives AppController a canvas. key
 * and tap feed a press and then a release directly into a widget's handleEvent.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import static org.junit.Assert.*;

/**
 * The widget rules the screens rest on, on MicroEmulator's default phone without a window.
 */
public class UiWidgetTest {

    /**
     * A MIDlet with empty lifecycle methods, needed only so MainCanvas has one to attach to.
     */
    public static class Host extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    @BeforeClass
    public static void phone() {
        // Supplies the pieces Common needs: a display component without UI plus the J2SE input
        // method, display and fonts. Resources come from the test class path, and platformRequest
        // always declines.
        EmulatorContext context = new EmulatorContext() {
            DisplayComponent component = new NoUiDisplayComponent();
            InputMethod input = new J2SEInputMethod();
            DeviceDisplay display = new J2SEDeviceDisplay(this);
            FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return UiWidgetTest.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common emulator = new Common(context);
        List params = new ArrayList();
        // Keeps record stores in memory rather than on disk.
        params.add("--rms");
        params.add("memory");
        emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // the message server is looked for on loopback only
        System.setProperty("msgserver.host", "127.0.0.1");
        System.setProperty("msgserver.port", "1");
        // the network probe and its gateways on this machine too
        System.setProperty("net.probe.url", "http://127.0.0.1:1/");
        System.setProperty("net.proxy.host", "127.0.0.1");
        // setMidlet returns the canvas, which is stored on AppController for the screens to use.
        AppController.getInstance().canvas = MainCanvas.getInstance().setMidlet(new Host());
    }

    /** The PIM stand-in's contact book: a temporary file holding these vCards. */
    static File contacts(String vcards) throws IOException {
        // Sets the file path and the PIM version together, as SyncTest does before opening its
        // list.
        File vcf = File.createTempFile("contacts", ".vcf");
        Files.write(vcf.toPath(), vcards.getBytes("UTF-8"));
        System.setProperty("pim.contacts.file", vcf.getPath());
        System.setProperty("microedition.pim.version", "1.0");
        return vcf;
    }

    static void key(Widget screen, int keyCode) {
        // wParam carries the key code in both events, and the release follows the press so the
        // widget sees a whole keystroke.
        InputEvent press = new InputEvent(InputEvent.KEY_PRESSED);
        press.wParam = keyCode;
        screen.handleEvent(press);
        InputEvent release = new InputEvent(InputEvent.KEY_RELEASED);
        release.wParam = keyCode;
        screen.handleEvent(release);
    }

    static void tap(Widget screen, int x, int y) {
        // x goes in wParam and y in lParam, for both press and release at the same point.
        InputEvent press = new InputEvent(InputEvent.POINTER_PRESSED);
        press.wParam = x;
        press.lParam = y;
        screen.handleEvent(press);
        InputEvent release = new InputEvent(InputEvent.POINTER_RELEASED);
        release.wParam = x;
        release.lParam = y;
        screen.handleEvent(release);
    }

    /**
     * Holds the id last passed to RECORD; tests zero it first, so 0 means nothing was chosen.
     */
    static int chosen;

    static final IntCallback RECORD = new IntCallback() {
        public void onMenuSelected(int id) {
            chosen = id;
        }
    };

    @Test
    public void menuKeysMoveCursorAndChooseEntry() {
        // Items are a (11), b (12, built with 2) and c (13). One DOWN puts the cursor on b, and
        // confirming there neither records an id nor closes the menu. Two more DOWNs go to c and
        // then wrap to a, whose confirm records 11 and hides the menu.
        Menu menu = new Menu(2);
        menu.addItem(new MenuItem("a", 11, RECORD, 0));
        menu.addItem(new MenuItem("b", 12, RECORD, 2));
        menu.addItem(new MenuItem("c", 13, RECORD, 0));
        menu.setVisible(true);
        MainCanvas canvas = MainCanvas.getInstance();
        chosen = 0;
        menu.handleKey(canvas.getKeyCode(Canvas.DOWN));
        menu.handleKey(MainCanvas.confirmKeyCodes[0]);
        assertEquals("a disabled entry is not chosen", 0, chosen);
        assertTrue(menu.isVisible());
        menu.handleKey(canvas.getKeyCode(Canvas.DOWN));
        menu.handleKey(canvas.getKeyCode(Canvas.DOWN));
        menu.handleKey(MainCanvas.confirmKeyCodes[0]);
        assertEquals("down wraps to the first entry", 11, chosen);
        assertFalse(menu.isVisible());
    }

    @Test
    public void leftSoftKeyOpensMenuAndOkRunsChosenEntry() {
        MainCanvas canvas = MainCanvas.getInstance();
        CallLogSyncScreen sync = new CallLogSyncScreen();
        canvas.setScreen(sync, false);
        // The confirm key first opens the menu, two DOWNs reach its third entry, and a second
        // confirm runs it.
        key(sync, MainCanvas.confirmKeyCodes[0]);
        key(sync, canvas.getKeyCode(Canvas.DOWN));
        key(sync, canvas.getKeyCode(Canvas.DOWN));
        key(sync, MainCanvas.confirmKeyCodes[0]);
        assertTrue("the third entry opens the help", canvas.getScreen() instanceof Settings);
    }

    @Test
    public void tapOnLeftSoftKeyThenOnMenuRow() {
        MainCanvas canvas = MainCanvas.getInstance();
        CallLogSyncScreen sync = new CallLogSyncScreen();
        canvas.setScreen(sync, false);
        // bottom is the top of the soft key bar. A tap 2 px into the bar at mid width hits no key,
        // one at x 5 opens the menu, and the tap 4 px above the bar lands on the menu's last row.
        int bottom = canvas.getHeight() - MenuScreen.barHeight;
        tap(sync, canvas.getWidth() / 2, bottom + 2);
        assertSame("the middle of the bar is no soft key", sync, canvas.getScreen());
        tap(sync, 5, bottom + 2);
        tap(sync, 10, bottom - 4);
        assertTrue("the last row of the menu opens the help", canvas.getScreen() instanceof Settings);
    }

    @Test(timeout = 10000)
    public void lineNarrowerThanOneCharacterStillTakesIt() {
        // A width of 1 pixel is narrower than any character, so each line must still take one:
        // "ab" wraps to a and b. The timeout makes a wrap loop that never advances fail instead of
        // hang.
        Vector lines = GraphicsUtil.wrapText("ab", FontDrawing.proportionalFontSmall, 1);
        assertEquals(2, lines.size());
        assertEquals("b", new String((char[]) lines.elementAt(1)));
    }

    @Test
    public void passwordFieldShowsOneStarPerCharacter() throws Exception {
        MultiTapTextField password = new MultiTapTextField("", 16, MultiTapTextField.TYPE_PASSWORD);
        password.setText("secret");
        // displayText holds one asterisk per character, six for "secret".
        assertEquals("******", ActivationTest.field(password, "displayText"));
    }

    @Test
    public void keyReleaseOnSamsungEndsTheHeldKey() {
        // The static Samsung flag is saved and restored in finally; pressing and releasing '2'
        // must leave keyHeld false.
        boolean samsung = DeviceProfile.isSamsungModel;
        DeviceProfile.isSamsungModel = true;
        try {
            MainCanvas.getInstance().keyPressed('2');
            MainCanvas.getInstance().keyReleased('2');
            assertFalse("the idle repaint after an event runs again", MainCanvas.keyHeld);
        } finally {
            DeviceProfile.isSamsungModel = samsung;
        }
    }
}
