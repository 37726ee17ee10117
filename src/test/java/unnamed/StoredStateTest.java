/*
 * Checks that login, the user's own card, friends and conversations come back when read from the
 * record stores after the objects in memory are dropped. Setup reuses UiWidgetTest's emulator and
 * contact-file helpers. Each test writes state through the app's classes, clears static singletons
 * or flags by reflection, then reloads through the app's own calls and compares.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The app's stored state (login, my card, friends, conversations) comes back after the stores
 * are reopened, read by the same code the start-up runs.
 */
public class StoredStateTest {

    @BeforeClass
    public static void phone() throws Exception {
        UiWidgetTest.phone();
        // The second card's number carries a country code and separators, yet the friend test
        // below matches it by the plain id 13800000002.
        UiWidgetTest.contacts("BEGIN:VCARD\r\nFN:Li Lei\r\nTEL;CELL:13800000001\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nFN:Han Meimei\r\nTEL;CELL:+86 138-0000-0002\r\nEND:VCARD\r\n");
    }

    /**
     * Sets the named static field of c to null by reflection; the tests use it on singletons'
     * instance fields to drop the objects built before the simulated restart.
     */
    static void reset(Class c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void loginAndCardComeBackAtStart() throws Exception {
        SessionKeyStore.getInstance().login(13800000009L, "k");
        RmsStorage.saveMyCard("Me", String.valueOf(SessionKeyStore.getInstance().getUserId()), "", "", "");
        // Clearing the flag and both singletons acts as a restart, leaving only what the stores
        // hold to load.
        AppController.loggedIn = false;
        reset(SessionKeyStore.class, "instance");
        reset(DownloadQueue.class, "instance");

        AppController app = AppController.getInstance();
        // The private loginInfo field gets a fresh LoginInfo before runLoadState; StartTest sees
        // that same class on screen during start-up.
        Field splash = AppController.class.getDeclaredField("loginInfo");
        splash.setAccessible(true);
        splash.set(app, new LoginInfo());
        AppController.runLoadState(app);

        assertTrue(AppController.loggedIn);
        assertEquals(13800000009L, SessionKeyStore.getInstance().getUserId());
        assertTrue(app.canvas.getScreen() instanceof FriendListScreen);
        assertEquals("13800000009", RmsStorage.loadMyCard()[1]);
    }

    /** A setting's save says that it was written. */
    @Test
    public void settingSaveReportsItsWrite() {
        // Key 0x20001 is written and read straight back, and saveLong's boolean result is checked
        // as well.
        assertTrue(RmsStorage.saveLong(0x20001, 42L));
        assertEquals(42L, RmsStorage.loadLong(0x20001));
    }

    @Test
    public void friendsFoundByCheckStayAndLoseTheirNewMark() {
        ContactStore.getInstance().load();
        // Both setup vCards load as contacts not yet opened as friends; matching one id then
        // counts one friend.
        assertEquals(2, ContactStore.unopenedFriends.size());
        Vector ids = new Vector();
        ids.addElement(new Long(13800000002L));
        ContactStore.getInstance().onMatched(ids, 0);
        assertEquals(1, ContactStore.friendCount);

        // After the detail update and a reload, the matched contact is the only friend, named from
        // its vCard and no longer marked new, while the other contact stays unopened.
        RmsStorage.updateFriendDetail("13800000002");
        ContactStore.getInstance().load();
        assertEquals(1, ContactStore.friends.size());
        FriendItem f = (FriendItem) ContactStore.friends.elementAt(0);
        assertEquals("Han Meimei", f.getName());
        assertFalse(f.isNew);
        assertEquals(1, ContactStore.unopenedFriends.size());
    }

    @Test
    public void conversationsComeBackAndDeleteForGood() throws Exception {
        String me = "13800000009";
        String[] peer = { "13800000001" };
        DownloadQueue q = DownloadQueue.getInstance();
        ChatScreen.getInstance().setContact(new FriendItem(null, peer[0]));
        q.submit(true, peer[0], me, peer, 0, new MessageRecord(1, "hello", peer[0], null, 1));
        long id = q.submit(false, me, peer[0], new String[] { me }, 0, new MessageRecord(12, "/微笑", me, null, 0));
        // Moves the outgoing record to state 2; after the reload its status must still read 2.
        q.changeItemState(id, 2);
        // one more arrives while its chat is on screen: shown, so not counted as unread
        AppController.getInstance().canvas.setScreen(ChatScreen.getInstance(), false);
        q.submit(false, me, peer[0], new String[] { me }, 0, new MessageRecord(1, "seen", me, null, 0));

        reset(DownloadQueue.class, "instance");
        DownloadQueue.getInstance().setListener(AppController.getInstance().getChatManager());
        DownloadQueue.getInstance().load();
        Vector items = DownloadQueue.getInstance().findMessages(me, peer);
        assertEquals(3, items.size());
        MessageRecord in = (MessageRecord) DownloadQueue.getInstance().getItemById(id);
        assertEquals("/微笑", in.getContent());
        assertEquals(2, in.getStatus());
        // Of the three reloaded records, one counts as pending in their conversation.
        assertEquals(1, DownloadQueue.getInstance().countPendingItems(in.getConversationIdValue()));

        // Removing the conversation must empty both the queue and the message store, leaving
        // nothing in either to reload.
        DownloadQueue.getInstance().removeConversation(in.getConversationIdValue());
        assertEquals(0, MessageStore.getInstance().loadQueue().size());
        assertEquals(0, MessageStore.getInstance().loadAllMessages().size());
    }
}
