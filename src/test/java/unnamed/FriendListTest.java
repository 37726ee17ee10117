/*
 * Exercises the friends tab against a contacts file of 22 vCards. The first ten numbers carry the
 * 0086 prefix and spaces, and the next twelve are plain numbers from 13900000010 to 13900000021.
 * Tests load ContactStore and mark numbers as having the service through onMatched. They then
 * drive FriendListScreen and InviteFriendScreen with the key and tap helpers, and read private
 * fields by reflection to check the results.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The friends tab: the list's page keys and name search, a friend found by number, and the
 * picker of contacts to invite.
 */
public class FriendListTest {

    @BeforeClass
    public static void phone() throws Exception {
        UiWidgetTest.phone();
        StringBuffer cards = new StringBuffer();
        // ten contacts first whose numbers keep the country prefix: 15 digits each
        for (int i = 0; i < 10; i++) {
            // For i = 0 this writes "0086 139 0000 0000", which the invite form later shows as
            // 008613900000000, with the spaces gone: 15 digits.
            cards.append("BEGIN:VCARD\r\nFN:Far" + i + "\r\nTEL;CELL:0086 139 0000 000" + i + "\r\nEND:VCARD\r\n");
        }
        for (int i = 0; i < 12; i++) {
            cards.append("BEGIN:VCARD\r\nFN:Friend" + i + "\r\nTEL;CELL:" + (13900000010L + i) + "\r\nEND:VCARD\r\n");
        }
        UiWidgetTest.contacts(cards.toString());
        // Marks the session logged in without going through activation.
        AppController.loggedIn = true;
    }

    @Test
    public void pageKeysAndNameSearch() throws Exception {
        ContactStore.getInstance().load();
        Vector ids = new Vector();
        for (int i = 0; i < 12; i++) {
            ids.addElement(new Long(13900000010L + i));
        }
        // Reports all twelve plain numbers as matched, so they become the friends the list shows.
        ContactStore.getInstance().onMatched(ids, 0);
        FriendListScreen list = new FriendListScreen();
        int last = ContactStore.friends.size() - 1;
        // Keys '6' and '3' are checked to reach the last and the first friend; '1' and '4' are
        // only checked to move away from them.
        UiWidgetTest.key(list, '6');
        assertEquals(last, list.selectedIndex);
        UiWidgetTest.key(list, '1');
        assertTrue(list.selectedIndex < last);
        UiWidgetTest.key(list, '3');
        assertEquals(0, list.selectedIndex);
        UiWidgetTest.key(list, '4');
        assertTrue(list.selectedIndex > 0);

        // Key '5' opens the name search; "Friend1" matches Friend1, Friend10 and Friend11, hence
        // the expected 3.
        UiWidgetTest.key(list, '5');
        TextBox box = (TextBox) ActivationTest.field(list, "nameSearchBox");
        box.setString("Friend1");
        list.commandAction((Command) ActivationTest.field(list, "okCommand"), box);
        assertEquals(3, ((Vector) ActivationTest.field(list, "friends")).size());
    }

    @Test
    public void friendFoundByNumberIsAddedBesideTheContacts() throws Exception {
        ContactStore.getInstance().load();
        int contacts = ContactStore.contacts.size();
        // 13900000099 is not in the file, so adding it grows contacts by one and appends it as the
        // last friend.
        assertTrue(ContactStore.getInstance().addFriend(13900000099L));
        assertEquals(contacts + 1, ContactStore.contacts.size());
        assertEquals("13900000099", ((FriendItem) ContactStore.friends.lastElement()).getPhone());
        // its stand-in name is left out of the card again, not written as an empty line
        String card = (String) new VCardContactBook().exportAllVCards().lastElement();
        // The exported card must hold the number but no empty "FN:" line.
        assertTrue(card, card.indexOf("13900000099") > 0 && card.indexOf("FN:\r\n") < 0);
    }

    @Test
    public void invitePickerSendsTenLongNumbersAndBearsAnEmptiedList() throws Exception {
        ContactStore.getInstance().load();
        // Clears the singleton so the picker is built from the contacts just loaded.
        InviteFriendScreen.instance = null;
        InviteFriendScreen invite = InviteFriendScreen.getInstance();
        MainCanvas canvas = MainCanvas.getInstance();
        canvas.setScreen(invite, false);
        Graphics g = Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics();
        // Fire then down, ten times, ticks the first ten unopened contacts, which the assertion
        // expects to be the 0086 numbers, joined by ';' in the form's first TextField.
        for (int i = 0; i < 10; i++) {
            UiWidgetTest.key(invite, canvas.getKeyCode(Canvas.FIRE));
            UiWidgetTest.key(invite, canvas.getKeyCode(Canvas.DOWN));
        }
        invite.paintContent(g);
        UiWidgetTest.key(invite, MainCanvas.confirmKeyCodes[0]);
        // The Form appears on another thread, so this polls for up to 5 s.
        for (int i = 0; i < 100 && !(canvas.getDisplay().getCurrent() instanceof Form); i++) {
            Thread.sleep(50);
        }
        Form form = (Form) canvas.getDisplay().getCurrent();
        assertTrue(((TextField) form.get(0)).getString().startsWith("008613900000000;008613900000001;"));

        // the contacts left all turned out to have the service while the picker was open
        canvas.setScreen(invite, false);
        // With no unopened contacts left, a tap 2 px into the bottom bar must leave the picker on
        // screen.
        ContactStore.unopenedFriends.removeAllElements();
        invite.paintContent(g);
        UiWidgetTest.tap(invite, canvas.getWidth() / 2, canvas.getHeight() - MenuScreen.barHeight + 2);
        assertSame(invite, canvas.getScreen());
    }
}
