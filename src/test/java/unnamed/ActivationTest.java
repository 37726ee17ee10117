package unnamed;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import server.MsgServer;

import static org.junit.Assert.*;

/**
 * The activation screens as the program joins them, against the server replacement: the number
 * kept while the user reads the SMS, and the update check once the phone is activated.
 */
public class ActivationTest {
    static MsgServer server;

    @BeforeClass
    public static void phone() throws Exception {
        UiWidgetTest.phone();
        AppController.getInstance().canvas = MainCanvas.getInstance();
        server = new MsgServer(0, 0);
        System.setProperty("msgserver.host", "127.0.0.1");
        System.setProperty("msgserver.port", String.valueOf(server.getPort()));
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void numberSavedBeforeExitReopensTheCodeEntry() throws Exception {
        RmsStorage.saveHandActive("13800138000");
        new LoginInfo().start();
        assertTrue(MainCanvas.getInstance().getScreen() instanceof ActivateScreen);
        assertEquals("13800138000", LoginInfo.phoneNumber);
        assertNull(RmsStorage.loadBytes("rmshandactiv"));
    }

    @Test
    public void updateCheckAfterActivationStaysOnTheFriendList() throws Exception {
        MainCanvas canvas = MainCanvas.getInstance();
        canvas.setScreen(new ActivateScreen(), false);
        MessageManager mm = MessageManager.getInstance();
        assertTrue(mm.startConnect());
        mm.confirmMessage(13800138001L);
        Object account = null;
        for (int i = 0; i < 100 && account == null; i++) {
            Thread.sleep(50);
            account = ((Hashtable) field(server, "accounts")).get(new Long(13800138001L));
        }
        mm.sendToUser(13800138001L, (String) field(account, "code"));
        for (int i = 0; i < 100 && !(canvas.getScreen() instanceof ProfileCardScreen); i++) {
            Thread.sleep(50);
        }
        assertTrue(canvas.getScreen() instanceof ProfileCardScreen);

        FriendListScreen friends = AppController.getInstance().getStatsManager();
        canvas.setScreen(friends, false);
        friends.onMenuSelected(9);
        PopupPanel dialog = (PopupPanel) field(friends, "dialog");
        for (int i = 0; i < 100 && !dialog.isVisible(); i++) {
            Thread.sleep(50);
        }
        // "latest version", on the friend list
        assertTrue(dialog.isVisible());
        assertSame(friends, canvas.getScreen());
    }
}
