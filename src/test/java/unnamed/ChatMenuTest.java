package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** ChatScreen's menu: 重发 (C6) and 添加好友 (C8); its keys and the emoji picker. */
public class ChatMenuTest {
    static File vcf;

    @BeforeClass
    public static void phone() throws Exception {
        // The contacts file is created empty before the phone starts and is read back in
        // chatPartnerLandsInContactsFile.
        vcf = UiWidgetTest.contacts("");
        UiWidgetTest.phone();
    }

    /** 重发 is offered for a text that failed, also after a delivered one was chosen. */
    @Test
    public void resendOfferedForFailedTextAfterDeliveredOne() throws Exception {
        String me = String.valueOf(SessionKeyStore.getInstance().getUserId());
        String[] peer = { "13800000001" };
        DownloadQueue q = DownloadQueue.getInstance();
        ChatScreen chat = ChatScreen.getInstance();
        chat.setContact(new FriendItem("P", peer[0]));
        // Two sent texts: index 0 ends delivered (state 2), index 1 failed.
        q.changeItemState(q.submit(true, peer[0], me, peer, 0, new MessageRecord(1, "delivered", peer[0], null, 1)), 2);
        q.changeItemState(q.submit(true, peer[0], me, peer, 0, new MessageRecord(1, "failed", peer[0], null, 1)),
                MessageManager.STATUS_FAILED);
        chat.loadMessages();
        Field f = ChatScreen.class.getDeclaredField("mainMenu");
        f.setAccessible(true);
        Menu menu = (Menu) f.get(chat);
        int ok = MainCanvas.confirmKeyCodes[0], back = MainCanvas.cancelKeyCodes[0];

        // The delivered item is opened first, so the failed item's menu state must not carry over
        // from the previous choice; back closes the menu in between.
        chat.selectedIndex = 0;
        UiWidgetTest.key(chat, ok);
        assertTrue(menu.findItem(5).isDisabled());
        UiWidgetTest.key(chat, back);
        chat.selectedIndex = 1;
        UiWidgetTest.key(chat, ok);
        assertFalse(menu.findItem(5).isDisabled());
        UiWidgetTest.key(chat, back);
    }

    /** Up, down and fire with the focus on the list of a chat that has no messages: none throws. */
    @Test
    public void keysOnEmptyChatList() {
        ChatScreen chat = ChatScreen.getInstance();
        chat.setContact(new FriendItem("E", "13800000066"));
        chat.loadMessages();
        chat.inputMode = 0;
        // -1 leaves no message selected; the keys must cope with an empty list without throwing.
        chat.selectedIndex = -1;
        MainCanvas canvas = MainCanvas.getInstance();
        UiWidgetTest.key(chat, canvas.getKeyCode(Canvas.UP));
        UiWidgetTest.key(chat, canvas.getKeyCode(Canvas.DOWN));
        UiWidgetTest.key(chat, canvas.getKeyCode(Canvas.FIRE));
    }

    /** A tap beside the last column or below the last row shown picks no emoji. */
    @Test
    public void emojiTapsOutsideShownCellsPickNothing() throws Exception {
        EmojiPickerScreen picker = new EmojiPickerScreen(ChatScreen.getInstance());
        int left = (Integer) ActivationTest.field(picker, "gridLeft"), top = (Integer) ActivationTest.field(picker, "gridTop");
        int columns = (Integer) ActivationTest.field(picker, "columns"), rows = (Integer) ActivationTest.field(picker, "visibleRows");
        EmojiPickerScreen.selectedEmoji = null;
        // The test takes the cell pitch as 31 pixels, which must match the picker's layout. The
        // first tap lands just right of the last column, the second just below the last visible
        // row.
        UiWidgetTest.tap(picker, left + columns * 31 + 1, top + 1);
        assertNull(EmojiPickerScreen.selectedEmoji);
        UiWidgetTest.tap(picker, left + 2 * 31 + 1, top + rows * 31 + 1);
        assertNull(EmojiPickerScreen.selectedEmoji);
    }

    @Test
    public void chatPartnerLandsInContactsFile() throws Exception {
        ChatScreen chat = ChatScreen.getInstance();
        // A null name must still produce the number's TEL;CELL line.
        chat.setContact(new FriendItem(null, "13800000077"));
        chat.onMenuSelected(8); // 添加好友
        assertTrue(new String(Files.readAllBytes(vcf.toPath()), "UTF-8").contains("TEL;CELL:13800000077"));
    }

    /** C3: a conversation whose first item is an emoji this phone sent paints to the end. */
    @Test
    public void sentEmojiPaints() throws Exception {
        String[] peer = { "13800000088" };
        ChatScreen chat = ChatScreen.getInstance();
        chat.setContact(new FriendItem("Q", peer[0]));
        DownloadQueue.getInstance().submit(true, peer[0], String.valueOf(SessionKeyStore.getInstance().getUserId()), peer, 0,
                new MessageRecord(12, "/微笑", peer[0], null, 1));
        // Passes if painting onto a 176×220 image completes without throwing.
        chat.loadMessages();
        chat.paintContent(javax.microedition.lcdui.Image.createImage(176, 220).getGraphics());
    }
}
