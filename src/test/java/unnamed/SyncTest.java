package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.SyncServer;

/** The sync jobs through GameController, the PIM stand-in and the sync server replacement. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SyncTest {
    /**
     * Each entry is {Integer code, payload}: the args Vector from onEvent or the message String
     * from onFailure. onResult adds nothing.
     */
    static final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
    static SyncServer server;
    static String url;
    static GameController engine;
    static ContactList phone;

    static final ResponseListener LISTENER = new ResponseListener() {
        public void onEvent(int event, Vector args) {
            events.add(new Object[] { new Integer(event), args });
        }

        public void onFailure(int code, String message) {
            events.add(new Object[] { new Integer(code), message });
        }

        public void onResult(int code, Vector args) {
        }
    };

    @BeforeClass
    public static void phone() throws Exception {
        UiWidgetTest.phone();
        File dir = Files.createTempDirectory("sync").toFile();
        File accounts = new File(dir, "accounts.txt");
        // Account 10001 has one password; 10002 has a second word, book7, which b_ and f_ pass to
        // setPassword.
        Files.write(accounts.toPath(), "10001 pw\n10002 pw book7\n".getBytes());
        server = new SyncServer(accounts.getPath());
        // start(0) lets the server pick a free port, which becomes part of url.
        url = "http://127.0.0.1:" + server.start(0) + "/";
        File vcf = new File(dir, "phone.vcf");
        Files.write(vcf.toPath(), ("BEGIN:VCARD\r\nN:Li;Lei\r\nTEL;CELL:13800000001\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nN:Han;Meimei\r\nTEL;CELL:13800000002\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nN:Wang;Fang\r\nTEL;HOME:01088880000\r\nEND:VCARD\r\n").getBytes("UTF-8"));
        // The file's path and the PIM version are set before the list is opened and the engine is
        // created.
        System.setProperty("pim.contacts.file", vcf.getPath());
        System.setProperty("microedition.pim.version", "1.0");
        System.setProperty("sync.server.url", url);
        phone = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
        engine = new GameController();
        engine.start();
        engine.attach(LISTENER);
        engine.bindLogin(LISTENER);
    }

    static Object[] next() throws InterruptedException {
        // Waits up to ten seconds and fails the test if no event comes.
        Object[] e = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no event", e);
        return e;
    }

    static void expect(int event, String args) throws InterruptedException {
        Object[] e = next();
        // Compares as text using Vector's toString, so expect(1102, "[3]") matches event 1102
        // whose single argument prints as 3.
        assertEquals(event + " " + args, e[0] + " " + e[1]);
    }

    static int phoneCount() throws Exception {
        int n = 0;
        for (java.util.Enumeration e = phone.items(); e.hasMoreElements(); e.nextElement()) {
            n++;
        }
        return n;
    }

    @Test
    public void a_wrongPasswordThenCaptcha() throws Exception {
        // The bad password yields 1008 with no arguments. The right one yields 1005 carrying an
        // Image, and submitting "0" leads to 1006 then 1007, after which no session key is held.
        engine.login(Flags.LOGIN, "10001", "bad");
        expect(1008, "[]");
        engine.login(Flags.LOGIN, "10001", "pw");
        Object[] e = next();
        assertEquals(new Integer(1005), e[0]);
        assertTrue(((Vector) e[1]).elementAt(0) instanceof Image);
        engine.submitCode("0");
        expect(1006, "[]");
        assertEquals(new Integer(1007), next()[0]);
        assertNull(engine.getSessionKey());
    }

    @Test
    public void b_addressBookPassword() throws Exception {
        // For 10002, login stops at 1011 until setPassword: a wrong word gives 1009, book7 gives
        // 1004, and the account is then stored under key 196610.
        engine.login(Flags.LOGIN, "10002", "pw");
        expect(1011, "[]");
        engine.setPassword("x");
        expect(1009, "[]");
        engine.setPassword("book7");
        expect(1004, "[]");
        assertEquals("10002", RmsStorage.loadString(196610));
    }

    @Test
    public void c_uploadOverwriteThenMerge() throws Exception {
        // Overwriting the server sends the three setup contacts, reported as [3]. The merge then
        // brings the server book to four, while the phone contact keeps its placeholder name.
        engine.startOverwriteServer();
        expect(1102, "[3]");
        assertEquals(3, server.book("10002").size());
        Contact c = phone.createContact();
        // a contact added by number carries the placeholder name, which the upload leaves out
        c.addStringArray(Contact.NAME, 0, new String[] { null, "\u672a\u547d\u540d", null, null, null });
        c.addString(Contact.TEL, Contact.ATTR_MOBILE, "13800000009");
        c.commit();
        engine.startMergeToServer();
        expect(1103, "[4]");
        assertEquals(4, server.book("10002").size());
        assertEquals("\u672a\u547d\u540d", c.getStringArray(Contact.NAME, 0)[1]);
    }

    @Test
    public void d_downloadOverwriteThenMerge() throws Exception {
        // Overwriting the phone from the server's four cards reports [4, 4, 0] and leaves four
        // contacts. With two deleted, overwriting the server reports 1106 [2, 2] rather than c_'s
        // 1102. Merging back to the phone reports [2, 0] and restores four contacts on both sides.
        engine.startOverwritePhone();
        expect(1100, "[4, 4, 0]");
        assertEquals(4, phoneCount());
        phone.removeContact((Contact) phone.items().nextElement());
        phone.removeContact((Contact) phone.items().nextElement());
        engine.startOverwriteServer();
        expect(1106, "[2, 2]");
        engine.startMergeToPhone();
        expect(1101, "[2, 0]");
        assertEquals(4, phoneCount());
        assertEquals(4, server.book("10002").size());
    }

    @Test
    public void e_cancelWhileTheServerIsSilent() throws Exception {
        // The socket accepts the connection and never answers, so the job is still waiting when
        // stopJob runs. The one-second poll then shows that no event or failure was reported, and
        // the real url is put back for the later tests.
        ServerSocket silent = new ServerSocket(0);
        System.setProperty("sync.server.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
        engine.startMergeToServer();
        Socket s = silent.accept();
        engine.stopJob();
        s.close();
        silent.close();
        System.setProperty("sync.server.url", url);
        assertNull(events.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void f_newVersionNoticeOnceAfterLogin() throws Exception {
        System.setProperty("syncserver.upgradeUrl", "http://127.0.0.1/new.jad");
        Flags home = AppController.getInstance().getSyncHome();
        // Each round logs in fully as in b_. The upgrade popup shows only after the first login,
        // while the stored upgradeUrl equals the property both times; clear() is called on the
        // popup between rounds.
        for (int i = 0; i < 2; i++) {
            engine.login(Flags.LOGIN, "10002", "pw");
            expect(1011, "[]");
            engine.setPassword("book7");
            expect(1004, "[]");
            PopupPanel notice = (PopupPanel) ActivationTest.field(CallLogSyncScreen.class, home, "popup");
            assertEquals(i == 0, notice.isVisible());
            assertEquals("http://127.0.0.1/new.jad", ActivationTest.field(CallLogSyncScreen.class, home, "upgradeUrl"));
            notice.clear();
        }
    }

    @Test
    public void g_exportStoppedInTheMiddleThenStartedAgain() throws Exception {
        VCardContactBook book = new VCardContactBook();
        Vector cards = book.exportAllVCards();
        // limit is one byte more than the longest exported card in UTF-8. For cards of 60, 75 and
        // 70 bytes it is 76, so every single card fits one batch.
        int limit = 0;
        for (int i = 0; i < cards.size(); i++) {
            limit = Math.max(limit, AppUtil.utf8Length((String) cards.elementAt(i)) + 1);
        }
        // one contact a batch, so the export stops with the next contact pending, and ends so
        book.countContacts();
        assertEquals(1, book.nextContactBatch(limit).size());
        assertTrue(book.isPending());
        // After countContacts is called again on the stopped export, the loop must see n distinct
        // UIDs, one per batch, until isPending turns false, so the interrupted run neither skips
        // nor repeats a contact.
        int n = book.countContacts();
        Vector uids = new Vector();
        do {
            Vector batch = book.nextContactBatch(limit);
            assertEquals(1, batch.size());
            String uid = ((String[]) batch.elementAt(0))[0];
            assertTrue(uid, !uids.contains(uid));
            uids.addElement(uid);
        } while (book.isPending());
        assertEquals(n, uids.size());
    }

    @Test
    public void h_uploadWithAContactBiggerThanABatch() throws Exception {
        Contact c = phone.createContact();
        c.addStringArray(Contact.NAME, 0, new String[] { "Chen", "Jing", null, null, null });
        // The note alone has AppConfig.maxPacketSize characters, more than one packet. The merge
        // must still report [5], the four earlier contacts plus this one, and finally removes the
        // contact so later counts are unchanged.
        c.addString(Contact.NOTE, 0, new String(new char[AppConfig.maxPacketSize]).replace('\0', 'x'));
        c.commit();
        try {
            engine.startMergeToServer();
            expect(1103, "[5]");
            assertEquals(5, server.book("10002").size());
        } finally {
            phone.removeContact(c);
        }
    }

    @Test
    public void i_importedCardsKeepTheirValues() throws Exception {
        VCardContactBook book = new VCardContactBook();
        // the last line without its line break
        Contact c = stored(book.importVCard("BEGIN:VCARD\r\nN:Qian;Er\r\nTEL;CELL:13800000021\r\nEND:VCARD"));
        assertEquals("13800000021", c.getString(Contact.TEL, 0));
        // an address without a type
        c = stored(book.importVCard("BEGIN:VCARD\r\nN:Zhou;Ba\r\nADR:;;1 Chang'an Ave;Beijing;;100000;China\r\nEND:VCARD\r\n"));
        assertEquals("1 Chang'an Ave", c.getStringArray(Contact.ADDR, 0)[2]);
        // on Sony Ericsson, a formatted name after the name
        DeviceProfile.isSonyEricssonModel = true;
        try {
            c = stored(book.importVCard("BEGIN:VCARD\r\nN:Zhao;Yun\r\nFN:Zhao Yun\r\nTEL;CELL:13800000022\r\nEND:VCARD\r\n"));
        } finally {
            DeviceProfile.isSonyEricssonModel = false;
        }
        assertEquals("13800000022", c.getString(Contact.TEL, 0));
    }

    @Test
    public void j_quotedPrintableValuesImportDecoded() throws Exception {
        // Covers ENCODING and CHARSET in both orders, and a soft line break (=\r\n) that joins the
        // note's two lines before decoding.
        Contact c = stored(new VCardContactBook().importVCard("BEGIN:VCARD\r\n"
                + "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E8=B5=B5;=E5=85=AD\r\n"
                + "NOTE;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:=E6=98=8E=E5=A4=A9=\r\n=E8=A7=81=E9=9D=A2\r\n"
                + "END:VCARD\r\n"));
        assertEquals("\u8d75", c.getStringArray(Contact.NAME, 0)[0]);
        assertEquals("\u516d", c.getStringArray(Contact.NAME, 0)[1]);
        assertEquals("\u660e\u5929\u89c1\u9762", c.getString(Contact.NOTE, 0));
    }

    @Test
    public void k_placeholderNamesLeftOutOfTheExport() throws Exception {
        VCardContactBook book = new VCardContactBook();
        Contact c = phone.createContact();
        c.addString(Contact.FORMATTED_NAME, 0, "\u672a\u547d\u540d");
        c.addString(Contact.NICKNAME, 0, "Xiao Liu");
        c.addString(Contact.TEL, Contact.ATTR_MOBILE, "13800000023");
        c.commit();
        // With the Samsung flag set, a card holding only a number is imported next to a contact
        // that has the placeholder formatted name and a nickname.
        DeviceProfile.isSamsungFlagged = true;
        try {
            book.importVCard("BEGIN:VCARD\r\nTEL;CELL:13800000024\r\nEND:VCARD\r\n");
            Vector cards = book.exportAllVCards();
            String both = "";
            for (int i = 0; i < cards.size(); i++) {
                String card = (String) cards.elementAt(i);
                // The prefix 1380000002 picks every card numbered 13800000020 to 13800000029,
                // covering both contacts here and those from i_. Together they must carry the
                // nickname and the number but never the placeholder.
                if (card.indexOf("1380000002") != -1) {
                    both += card;
                }
            }
            assertTrue(both, both.indexOf("NICKNAME:Xiao Liu") != -1 && both.indexOf("TEL;CELL:13800000024") != -1);
            assertEquals(-1, both.indexOf("\u672a\u547d\u540d"));
        } finally {
            DeviceProfile.isSamsungFlagged = false;
        }
    }

    /**
     * Returns the listed contact whose first UID equals uid, or null when none does.
     */
    static Contact stored(String uid) throws Exception {
        for (java.util.Enumeration e = phone.items(); e.hasMoreElements();) {
            Contact c = (Contact) e.nextElement();
            if (c.getString(Contact.UID, 0).equals(uid)) {
                return c;
            }
        }
        return null;
    }
}
