/*
 * Runs messaging jobs end to end against an in-process MsgServer on a loopback port, capturing its
 * printed lines (SMS texts, profile names) from System.out. Methods run in name order (a_, b_, c_,
 * cc_, d_, ...) because later tests rely on state that earlier ones leave: a_ activates and logs
 * in phone A, and c_ activates B. Phone A is the app's MessageManager; phone B is a raw MsgClient
 * writing frames on its own socket. Answers arrive on other threads, so checks poll with waits of
 * up to about 5 s.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.MsgServer;

/**
 * The Q信 jobs through MessageManager against the server replacement on a loopback port. Phone A
 * is the app's own MessageManager; phone B is a raw MsgClient on a plain socket (SocketClient is
 * one per phone).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessageServiceTest {
    /**
     * A is the app's own number and B a second account; 13900000009, also in the contacts file, is
     * never activated, so searches and matches must not find it.
     */
    static final long A = 13900000001L, B = 13900000002L;
    /**
     * Holds every byte written to System.out; access is synchronized because other threads write
     * to it while consoleAfter reads it.
     */
    static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    static final Vector results = new Vector();
    static int codeErrors;
    /**
     * Records each result code in arrival order: a_ expects 0 after the right code, and b_ expects
     * 3 from the upgrade answer.
     */
    static final LoginResultCallback collector = new LoginResultCallback() {
        public void onResult(int code) {
            results.addElement(new Integer(code));
        }
    };

    @BeforeClass
    public static void start() throws Exception {
        UiWidgetTest.phone();
        UiWidgetTest.contacts("BEGIN:VCARD\r\nN:;B\r\nTEL;CELL:" + B + "\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nN:;C\r\nTEL;CELL:13900000009\r\nEND:VCARD\r\n");
        AppController.getInstance().canvas = MainCanvas.getInstance();
        final PrintStream out = System.out;
        // Sends each byte both to the real stdout and into console; UTF-8 with autoflush, so
        // Chinese text reads back through console.toString("UTF-8").
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true, "UTF-8"));
        // getPort gives the port the server actually uses; it is published in system properties,
        // where Phone reads msgserver.port.
        MsgServer server = new MsgServer(0, 0);
        System.setProperty("msgserver.host", "127.0.0.1");
        System.setProperty("msgserver.port", String.valueOf(server.getPort()));
        MessageManager.getInstance().setStateListener(collector);
        // Counts wrong-code reports; a_ expects exactly one.
        MessageManager.getInstance().setActivationListener(new ActivationListener() {
            public void showCodeError(int code) {
                codeErrors++;
            }
        });
    }

    /** Waits for the console line "...<prefix><value>" and returns the value. */
    static String consoleAfter(String prefix) throws Exception {
        // Polls 100 times at 50 ms. lastIndexOf picks the newest matching line, and the '\n' check
        // waits until that line is complete. For example, with prefix "to 13900000001:" and the
        // line "to 13900000001: hi\n", the result is "hi".
        for (int i = 0; i < 100; i++) {
            String text;
            synchronized (console) {
                text = console.toString("UTF-8");
            }
            int at = text.lastIndexOf(prefix);
            if (at >= 0 && text.indexOf('\n', at) > 0) {
                return text.substring(at + prefix.length(), text.indexOf('\n', at)).trim();
            }
            Thread.sleep(50);
        }
        fail("no console line " + prefix);
        return null;
    }

    /**
     * Waits up to 5 s for v to hold at least size elements, then fails if it still does not.
     */
    static void waitFor(int size, Vector v) throws Exception {
        for (int i = 0; i < 100 && v.size() < size; i++) {
            Thread.sleep(50);
        }
        assertTrue(v.size() >= size);
    }

    /** Phone B: frames straight over a socket. */
    static class Phone {
        final MsgClient client = new MsgClient();
        final Socket socket;
        final DataInputStream in;

        Phone() throws Exception {
            socket = new Socket("127.0.0.1", Integer.parseInt(System.getProperty("msgserver.port")));
            in = new DataInputStream(socket.getInputStream());
        }

        void send(byte[] frame) throws Exception {
            socket.getOutputStream().write(frame);
        }

        /** The next frame named name. */
        byte[] read(String name) throws Exception {
            while (true) {
                // The length read counts its own 4 bytes (the codec test checks it equals the
                // frame length), so only len - 4 bytes follow. They are stored from offset 4,
                // which leaves the first four bytes zero. Frames with other names are read and
                // dropped.
                int len = in.readInt();
                byte[] frame = new byte[len];
                in.readFully(frame, 4, len - 4);
                if (name.equals(MsgClient.parseFunctionName(frame))) {
                    return frame;
                }
            }
        }

        /**
         * Activates the number as B: request a code, read it from the server's console line, then
         * check it.
         */
        void activate(long phone) throws Exception {
            send(client.requestActivateCode(phone, 0));
            read("RespActivateCode");
            send(client.checkActivateCode(phone, consoleAfter("to " + phone + ": your activation code is")));
            read("RespCheckActivateCode");
        }

        MsgPacket nextMessage() throws Exception {
            // The one-element array lets the anonymous callback hand the parsed message back to
            // this method.
            final MsgPacket[] got = new MsgPacket[1];
            client.parseSvrMsg(read("SvrMsg"), new SvrMsgCallback() {
                public void onFromUin(long fromUin) {
                }

                public void onMsg(MsgPacket msg) {
                    got[0] = msg;
                }

                public void onStatus(boolean status) {
                }
            });
            return got[0];
        }
    }

    /** The message with this text that phone A received last from B. */
    static MessageRecord received(String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            // A's conversation with B; only the last record counts, and only if its direction is 1
            // and its text matches.
            Vector v = DownloadQueue.getInstance().findMessages(String.valueOf(A), new String[] { String.valueOf(B) });
            MessageRecord r = v == null || v.size() == 0 ? null : (MessageRecord) v.lastElement();
            if (r != null && r.getDirection() == 1 && r.getContent().equals(text)) {
                return r;
            }
            Thread.sleep(50);
        }
        fail("no message " + text);
        return null;
    }

    @Test
    public void a_activationBySmsCode() throws Exception {
        MessageManager mm = MessageManager.getInstance();
        assertTrue(mm.startConnect());
        mm.requestActivationCode(A);
        String code = consoleAfter("to " + A + ": your activation code is");
        // Sends a wrong code ("1001" when the real one is "1000", otherwise "1000"). It must
        // produce one showCodeError and no login.
        mm.checkActivationCode(A, code.equals("1000") ? "1001" : "1000");
        for (int i = 0; i < 100 && codeErrors == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, codeErrors);
        assertFalse(AppController.loggedIn);
        mm.checkActivationCode(A, code);
        // The right code must give result 0, mark the app logged in and store A as the user id.
        waitFor(1, results);
        assertEquals(new Integer(0), results.lastElement());
        assertTrue(AppController.loggedIn);
        assertEquals(A, SessionKeyStore.getInstance().getUserId());
    }

    @Test
    public void b_loginGivesUpgradeAnswer() throws Exception {
        // The server answers the login with code 3 and this URL, which lands in
        // MessageManager.lastErrorText. The property is reset before the assertions so a failure
        // cannot leave it set for later logins.
        System.setProperty("msgserver.upgrade", "3");
        System.setProperty("msgserver.upgradeUrl", "http://127.0.0.1/new.jad");
        // the update check reaches the friend list's listener, no more the activation screen
        MessageManager.getInstance().addListener(collector);
        MessageManager.getInstance().sendLogin();
        // Waits for 2 results because a_ already left one in results.
        waitFor(2, results);
        System.setProperty("msgserver.upgrade", "0");
        assertEquals(new Integer(3), results.lastElement());
        assertEquals("http://127.0.0.1/new.jad", MessageManager.lastErrorText);
    }

    @Test
    public void c_findFriendByNumber() throws Exception {
        // B has to exist before the search: findUser(B) reports B's number, while 13900000009 gets
        // only onFinish, which records "none".
        new Phone().activate(B);
        final Vector found = new Vector();
        ContactStore.getInstance().addListener(new PttCallback() {
            public void onResult(boolean exists, String nick, long qq) {
                found.addElement(new Long(qq));
            }

            public void onFinish() {
                found.addElement("none");
            }
        });
        MessageManager.getInstance().findUser(B);
        waitFor(1, found);
        MessageManager.getInstance().findUser(13900000009L);
        waitFor(2, found);
        assertEquals(new Long(B), found.elementAt(0));
        assertEquals("none", found.elementAt(1));
    }

    @Test
    public void cc_checkWhichContactsHaveTheService() throws Exception {
        ContactStore.getInstance().load();
        // Expects 2 for the file's two unopened contacts; only B has the service, so friendCount
        // becomes 1 once the answer arrives.
        assertEquals(2, MessageManager.getInstance().matchContacts(ContactStore.unopenedFriends));
        for (int i = 0; i < 100 && ContactStore.friendCount == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, ContactStore.friendCount);
        assertNotNull(ContactStore.find(ContactStore.friends, String.valueOf(B)));
    }

    @Test
    public void d_textAndEmojiBothWaysPushedAndOffline() throws Exception {
        Phone b = new Phone();
        b.activate(B);
        ChatScreen.getInstance().setContact(new FriendItem("B", String.valueOf(B)));
        MessageManager.getInstance().sendMessage(String.valueOf(A), new String[] { String.valueOf(B) }, "你好", (byte) 1);
        MsgPacket got = b.nextMessage();
        assertEquals(A, got.fromUin);
        assertEquals(1, got.msgType);
        assertEquals("你好", new String(got.content, "UTF-8"));

        // B sends an emoji as subtype 12 to A; A must store it with that subtype.
        b.send(b.client.packString("/微笑", (short) 12, 1, B, A));
        assertEquals(12, received("/微笑").getSubType());

        // With A disconnected, B's message is only acknowledged by RespClientMsg. After A
        // reconnects it must still arrive, as subtype 1.
        MessageManager.getInstance().disconnect();
        Thread.sleep(300);
        b.send(b.client.packString("在吗", (short) 1, 2, B, A));
        b.read("RespClientMsg");
        assertTrue(MessageManager.getInstance().startConnect());
        assertEquals(1, received("在吗").getSubType());
    }

    @Test
    public void e_profileName() throws Exception {
        UsrInfo name = new UsrInfo();
        // The name goes out as UTF-8, and the server prints it after "profile name of <uin>:".
        name.value = "张三".getBytes("UTF-8");
        Vector v = new Vector();
        v.addElement(name);
        MessageManager.getInstance().sendProfile(v);
        assertEquals("张三", consoleAfter("profile name of " + A + ":"));
    }

    @Test
    public void f_inviteFormTextGoesOutAsSms() throws Exception {
        FriendListScreen list = new FriendListScreen();
        list.showInviteSmsForm("推荐给好友", "好友手机号码", "13900000077", null, "来试试Q信");
        // Runs the task on this thread instead of a Timer. The server prints the invitation text
        // after "to 13900000077:", since that number has no account.
        new SubmitTask(list).run();
        assertEquals("来试试Q信", consoleAfter("to 13900000077:"));
    }
}
