/*
 * Draws the message tab from the conversation list that DownloadQueue holds and acts on keys and
 * taps. The selection is kept in selectedIndex, and the list scrolls so that the selected row is
 * the last one visible. Delete and exit go through a PopupPanel confirmation dialog, which is
 * tagged with a request id. The dialog calls back into onItemChanged or onSelect. After any
 * change, refresh brings the selection back into range and repaints the screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The message tab: one row per conversation in DownloadQueue, newest last, with the unread
 * count. FIRE opens the chat, the left soft key deletes a conversation, the right one exits;
 * LEFT/RIGHT or a tap on the tab bar switch tabs. DownloadQueue tells it when messages wait.
 */
public class ChatManager extends MenuScreen implements Refreshable {
    private int selectedIndex = 0;
    /**
     * Each row holds two text lines: the name with its unread count, then the last message with
     * its time.
     */
    private int rowHeight = 2 * fontHeight + 6;
    /**
     * Set on a key press, so that a key release is only acted on if this screen saw the press.
     */
    private boolean keyPending = false;
    private PopupPanel dialog = new PopupPanel();
    /**
     * Each dialog gets an id so that onItemChanged can tell which confirmation was answered.
     */
    private static final int DELETE_ID = PopupPanel.allocateId();
    private static final int EXIT_ID = PopupPanel.allocateId();

    protected void paintContent(Graphics g) {
        g.setColor(16119800);
        g.fillRect(0, 0, width, height);
        setMode(4);
        drawTabs(g);
        GrowableBuffer conversations = DownloadQueue.getInstance().conversations;
        int top = topBarHeight + 4;
        // Shows the selected row as the last visible one once it falls below the screen. For
        // example, with height 320, top 30, barHeight 30 and rowHeight 40, six rows fit, so
        // selectedIndex 8 gives first = 3 and rows 3 to 8 are drawn.
        int first = Math.max(0, selectedIndex - (height - top - barHeight) / rowHeight + 1);
        for (int i = first; i < conversations.size(); i++) {
            Conversation m = (Conversation) conversations.getObject(i);
            int y = top + (i - first) * rowHeight;
            if (i == selectedIndex) {
                g.setColor(0xD3EDFA);
                g.fillRect(0, y, width, rowHeight);
            }
            g.setColor(0x588296);
            // The unread count is looked up by the conversation's timestamp, which serves as its
            // id.
            int unread = DownloadQueue.getInstance().countPendingItems(m.getTimestamp());
            g.drawString(findContact(peerOf(m)).getName() + (unread > 0 ? " (" + unread + ")" : ""), 6, y + 2, Graphics.TOP | Graphics.LEFT);
            if (m.getItems().size() > 0) {
                MessageRecord last = (MessageRecord) m.getItems().lastElement();
                // A last message of subtype 8 shows a fixed label in place of its content.
                g.drawString(last.getSubType() == 8 ? "[语音]" : last.getContent(), 6, y + fontHeight + 4, Graphics.TOP | Graphics.LEFT);
                g.drawString(AppUtil.formatTime(last.getTimeStamp(), false), width - 6, y + 2, Graphics.TOP | Graphics.RIGHT);
            }
        }
        if (conversations.size() == 0) {
            g.setColor(0x588296);
            g.drawString("暂无Q信消息", width / 2, height / 3, Graphics.TOP | Graphics.HCENTER);
        }
        // With no conversations, the delete soft key has no label, and the key and tap handlers
        // also ignore it.
        drawSoftKeys(conversations.size() > 0 ? "删除" : "", "退出", g);
        if (dialog.isVisible()) {
            // The dialog's own button labels are drawn over the tab's soft-key labels.
            dialog.paint(height - barHeight, g);
            drawSoftKeys(dialog.getLeftButtonText(), dialog.getRightButtonText(), g);
        }
    }

    public boolean handleEvent(InputEvent event) {
        // For pointer events, wParam carries x and lParam carries y, so keyCode is only meaningful
        // for key events.
        int keyCode = event.wParam;
        int gameAction = screen.getGameAction(keyCode);
        switch (event.getEventType()) {
        case InputEvent.KEY_PRESSED:
            keyPending = true;
            break;
        case InputEvent.KEY_RELEASED:
            handleKey(keyCode, gameAction);
            break;
        // Taps are acted on when the pointer is released, not when it is pressed.
        case InputEvent.POINTER_RELEASED:
            onPointerPressed(event.wParam, event.lParam);
            break;
        default:
            break;
        }
        return false;
    }

    private void handleKey(int keyCode, int gameAction) {
        // Samsung models are exempt from this check because a release may arrive without a press.
        if (!DeviceProfile.isSamsungModel && !keyPending) {
            return;
        }
        keyPending = false;
        int count = DownloadQueue.getInstance().conversations.size();
        // While the dialog is open, it takes every key. The soft-key checks come before the game
        // actions, so a key that matches both is handled as the soft key.
        if (dialog.isVisible()) {
            dialog.handleKey(keyCode);
        } else if (screen.isOkKey(keyCode) && count > 0) {
            dialog.show("提示", "确定删除对话？", "确定", "取消", DELETE_ID, this);
        } else if (screen.isBackKey(keyCode)) {
            dialog.show("提示", "确定要退出吗?", "确定", "取消", EXIT_ID, this);
        } else if (gameAction == Canvas.UP && selectedIndex > 0) {
            selectedIndex--;
        } else if (gameAction == Canvas.DOWN && selectedIndex < count - 1) {
            selectedIndex++;
        } else if (gameAction == Canvas.FIRE && count > 0) {
            openChat();
        } else if (gameAction == Canvas.LEFT) {
            screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
        } else if (gameAction == Canvas.RIGHT) {
            openSyncTab();
        }
    }

    protected boolean onPointerPressed(int x, int y) {
        int count = DownloadQueue.getInstance().conversations.size();
        if (dialog.isVisible()) {
            dialog.handlePointer(x, y);
        } else if (isInLeftArea(x, y) && count > 0) {
            dialog.show("提示", "确定删除对话？", "确定", "取消", DELETE_ID, this);
        } else if (isInRightArea(x, y)) {
            dialog.show("提示", "确定要退出吗?", "确定", "取消", EXIT_ID, this);
        } else if (isInside(x, y, 0, 0, width / 3, topBarHeight)) {
            screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
        } else if (isInside(x, y, width * 2 / 3, 0, width / 3, topBarHeight)) {
            openSyncTab();
        } else if (y > topBarHeight + 4 && (y - topBarHeight - 4) / rowHeight < count) {
            int row = (y - topBarHeight - 4) / rowHeight + Math.max(0, selectedIndex - (height - topBarHeight - 4 - barHeight) / rowHeight + 1);
            if (row == selectedIndex) {
                openChat();
            } else if (row < count) {
                selectedIndex = row;
            }
        }
        return false;
    }

    /**
     * The conversation deleted is the one selected when the dialog was opened. Refresh then moves
     * the selection back into range.
     */
    public void onItemChanged(Object source, int cursor) {
        if (dialog.getRequestCode() == DELETE_ID) {
            Conversation m = (Conversation) DownloadQueue.getInstance().conversations.getObject(selectedIndex);
            DownloadQueue.getInstance().removeConversation(m.getTimestamp());
        } else if (dialog.getRequestCode() == EXIT_ID) {
            AppController.getInstance().exit();
        }
        dialog.clear();
        refresh();
    }

    public void onSelect(Object source) {
        dialog.clear();
    }

    /** The conversations changed. */
    public void refresh() {
        // An empty list gives -1 here, and the next check raises it to 0.
        int count = DownloadQueue.getInstance().conversations.size();
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        screen.repaintArea();
    }

    /** The contacts changed, so the names shown may have. */
    public void reloadList() {
        refresh();
    }

    public void openInputBox() {
        reloadList();
    }

    private void openChat() {
        Conversation m = (Conversation) DownloadQueue.getInstance().conversations.getObject(selectedIndex);
        ChatScreen chat = AppController.getInstance().getChatScreen();
        chat.setContact(findContact(peerOf(m)));
        chat.loadMessages();
        // The conversation's items are marked read after the chat is opened, which clears its
        // unread count on this tab.
        DownloadQueue.getInstance().markItemsRead(m.getTimestamp());
        // The chat screen is told to return to this tab.
        ChatScreen.returnTarget = 0;
        screen.setScreen(chat, false);
    }

    private void openSyncTab() {
        if (DeviceProfile.isPimSupported) {
            screen.setScreen(AppController.getInstance().getSyncHome(), true);
        } else {
            screen.setScreen(AppController.getInstance().getUnsupportedPhoneScreen(), true);
        }
    }

    private static String peerOf(Conversation m) {
        // With direction 1, the peer is the contact who started the conversation; otherwise it is
        // the first recipient.
        return m.getDirection() == 1 ? m.getFromContact() : m.getRecipients()[0];
    }

    private static FriendItem findContact(String phone) {
        FriendItem f = ContactStore.find(ContactStore.friends, phone);
        if (f == null) {
            f = ContactStore.find(ContactStore.contacts, phone);
        }
        // A number found in neither list gets a new FriendItem, whose constructor uses the number
        // as the name.
        return f == null ? new FriendItem(null, phone) : f;
    }
}
