package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The friends tab: the list's page keys and name search, and a friend found by number.
 */
public class FriendListTest {

    @BeforeClass
    public static void phone() throws Exception {
        UiWidgetTest.phone();
        StringBuffer cards = new StringBuffer();
        for (int i = 0; i < 12; i++) {
            cards.append("BEGIN:VCARD\r\nFN:Friend" + i + "\r\nTEL;CELL:" + (13900000010L + i) + "\r\nEND:VCARD\r\n");
        }
        UiWidgetTest.contacts(cards.toString());
        AppController.loggedIn = true;
    }

    @Test
    public void pageKeysAndNameSearch() throws Exception {
        ContactStore.getInstance().load();
        Vector ids = new Vector();
        for (int i = 0; i < 12; i++) {
            ids.addElement(new Long(13900000010L + i));
        }
        ContactStore.getInstance().onMatched(ids, 0);
        FriendListScreen list = new FriendListScreen();
        int last = ContactStore.friends.size() - 1;
        UiWidgetTest.key(list, '6');
        assertEquals(last, list.selectedIndex);
        UiWidgetTest.key(list, '1');
        assertTrue(list.selectedIndex < last);
        UiWidgetTest.key(list, '3');
        assertEquals(0, list.selectedIndex);
        UiWidgetTest.key(list, '4');
        assertTrue(list.selectedIndex > 0);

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
        assertTrue(ContactStore.getInstance().addFriend(13900000099L));
        assertEquals(contacts + 1, ContactStore.contacts.size());
        assertEquals("13900000099", ((FriendItem) ContactStore.friends.lastElement()).getPhone());
        // its stand-in name is left out of the card again, not written as an empty line
        String card = (String) new VCardContactBook().exportAllVCards().lastElement();
        assertTrue(card, card.indexOf("13900000099") > 0 && card.indexOf("FN:\r\n") < 0);
    }
}
