/*
 * Drives the activation screens against the loopback MsgServer that MessageServiceTest.start sets
 * up. The tests cover three cases: a number saved to "rmshandactiv" before exit, the update check
 * once the phone is activated, and a pointer press and release that land on different widgets. The
 * field helpers read private fields by reflection, so the tests can reach widgets and dialogs the
 * screens do not expose.
 */
package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The activation screens as the program joins them, against the server replacement: the number
 * kept while the user reads the SMS, the update check once the phone is activated, and a tap
 * that slides from a button onto the number field.
 */
public class ActivationTest {

    @BeforeClass
    public static void phone() throws Exception {
        // Reuses MessageServiceTest's setup so that the msgserver.host and msgserver.port
        // properties point at a running MsgServer and System.out is captured for consoleAfter.
        MessageServiceTest.start();
    }

    static Object field(Object o, String name) throws Exception {
        // Looks only at o's runtime class; a field declared in a superclass needs the
        // three-argument form with that class.
        return field(o.getClass(), o, name);
    }

    /** The field name that class c declares, read from o. */
    static Object field(Class c, Object o, String name) throws Exception {
        // getDeclaredField finds fields declared by c itself, private ones included, but no
        // inherited ones; setAccessible lets private ones be read.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void numberSavedBeforeExitReopensTheCodeEntry() throws Exception {
        // Mimics leaving the app while waiting for the SMS: the next start must reopen
        // ActivateScreen with this number, and the record must be gone once read.
        RmsStorage.saveHandActive("13800138000");
        new LoginInfo().start();
        assertTrue(MainCanvas.getInstance().getScreen() instanceof ActivateScreen);
        assertEquals("13800138000", LoginInfo.phoneNumber);
        assertNull(RmsStorage.loadBytes("rmshandactiv"));
    }

    @Test
    public void updateCheckAfterActivationStaysOnTheFriendList() throws Exception {
        MainCanvas canvas = MainCanvas.getInstance();
        // Activation runs with ActivateScreen shown; the loop then waits up to 5 s (100 × 50 ms)
        // for the switch to ProfileCardScreen.
        canvas.setScreen(new ActivateScreen(), false);
        MessageManager mm = MessageManager.getInstance();
        assertTrue(mm.startConnect());
        mm.requestActivationCode(13800138001L);
        // The code is taken from the line the server prints for the SMS.
        mm.checkActivationCode(13800138001L, MessageServiceTest.consoleAfter("to 13800138001: your activation code is"));
        for (int i = 0; i < 100 && !(canvas.getScreen() instanceof ProfileCardScreen); i++) {
            Thread.sleep(50);
        }
        assertTrue(canvas.getScreen() instanceof ProfileCardScreen);

        FriendListScreen friends = AppController.getInstance().getFriendListScreen();
        canvas.setScreen(friends, false);
        // Menu item 9 starts the update check; its answer appears in the private dialog, polled
        // for up to 5 s.
        friends.onMenuSelected(9);
        PopupPanel dialog = (PopupPanel) field(friends, "dialog");
        for (int i = 0; i < 100 && !dialog.isVisible(); i++) {
            Thread.sleep(50);
        }
        // "latest version", on the friend list
        assertTrue(dialog.isVisible());
        assertSame(friends, canvas.getScreen());
    }

    @Test
    public void pressOnTheSendButtonReleasedOnTheNumberFieldOpensItsEditor() throws Exception {
        MainCanvas canvas = MainCanvas.getInstance();
        ActivateScreen activate = new ActivateScreen();
        canvas.setScreen(activate, false);
        // Press one pixel inside the send button's top-left corner, then release over phoneField;
        // the TextBox title checked below shows that the release position decides what opens.
        Rect send = ((Widget) field(activate, "sendButton")).getBounds();
        Rect phone = ((Widget) field(activate, "phoneField")).getBounds();
        InputEvent press = new InputEvent(InputEvent.POINTER_PRESSED);
        press.wParam = send.x + 1;
        press.lParam = send.y + 1;
        activate.handleEvent(press);
        InputEvent release = new InputEvent(InputEvent.POINTER_RELEASED);
        release.wParam = phone.x + 1;
        release.lParam = phone.y + 1;
        activate.handleEvent(release);
        assertEquals("请输入手机号", ((TextBox) canvas.getDisplay().getCurrent()).getTitle());
    }
}
