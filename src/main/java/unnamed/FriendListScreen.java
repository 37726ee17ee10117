/*
 * Shows a personal-card row above a scrolling list of FriendItem rows taken from
 * ContactStore.friends, together with a search bar, two option menus, a PopupPanel dialog and a
 * TickerBar progress box. Input enters through handleEvent. Whichever overlay is visible (dialog,
 * menu, then progress box) gets it first; otherwise it moves the focus, switches tabs, or opens
 * chats, forms and searches. listMode, selectedIndex, scrollOffset and scrollThumbY hold the focus
 * and scroll state that paintContent and drawItems read back. A search swaps the friends vector
 * for a filtered one until reloadFriends restores the shared list.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Registers itself with MessageManager and ContactStore and listens to its own dialogs, menus and
 * LCDUI forms, so all of those callbacks land on this one instance.
 */
public class FriendListScreen extends MenuScreen implements LoginResultCallback, Refreshable, IntCallback, CommandListener {
    /**
     * Starts as the shared ContactStore vector. applySearch replaces it with a filtered result and
     * reloadFriends points it back at the store, so every index into it refers to the list
     * currently shown.
     */
    private Vector friends = ContactStore.friends;
    /**
     * 1 while a friend row has focus, 0 while the personal card row has focus. paintContent picks
     * the soft-key labels from it, and the OK key picks friendMenu or contactMenu by it.
     */
    private byte listMode = 1;
    private int rowHeight = FriendItem.ROW_HEIGHT;
    private int scrollOffset = 0;
    /**
     * Index of the focused friend, or -1 when the card row is focused. It is also the argument to
     * drawItems, which lays out the other rows around it.
     */
    public int selectedIndex = -1;
    public boolean autoScroll = true;
    private final int titleHeight = 30;
    /**
     * Number of rows that fit between the header and the bottom bars, minus one. With a height of
     * 320, a top block of 50, bars totalling 60 and 30-pixel rows: (320 - 30 - 50 - 60) / 30 - 1 =
     * 5. Page keys move by this amount, and the scroll bar appears only when the list is longer.
     */
    private int visibleRowCount = (((super.height - this.titleHeight) - (MenuScreen.topBarHeight + super.font.getHeight())) - (MenuScreen.barHeight + MenuScreen.tabHeight)) / this.rowHeight - 1;
    private int listX = 0;
    /**
     * First pixel of the list area: below the top bar, the font-high header, a 3-pixel gap and the
     * 30-pixel card title. The card label is drawn 28 pixels above it and a divider 7 pixels above
     * it.
     */
    private int listTop = (MenuScreen.topBarHeight + super.font.getHeight()) + 3 + this.titleHeight;
    /**
     * Bottom edge of the list, above the bar and tab strip. listBottom - listTop is the scroll
     * track height used in every thumb calculation.
     */
    private int listBottom = super.height - (MenuScreen.barHeight + MenuScreen.tabHeight);
    /**
     * Set by updateScrollThumb from the track height and the list length. It stays 0 until
     * drawItems first rebuilds friendItems.
     */
    private int scrollThumbHeight = 0;
    /**
     * Starts at the top of the track. Each thumb update adds a share of the free track
     * proportional to how far the list has scrolled.
     */
    private int scrollThumbY = (MenuScreen.topBarHeight + super.font.getHeight()) + 3 + this.titleHeight;
    protected int leftPadding = 2;
    private final int menuSlot5 = 5;
    private final int menuSlot7 = 7;
    public static int screenWidth;
    private Menu friendMenu;
    private Menu activeMenu;
    private Menu contactMenu;
    public static Image openQImage = null;
    private Image searchIcon = null;
    private PopupPanel dialog = new PopupPanel();
    private TickerBar progressBox = new TickerBar();
    /**
     * Each dialog or progress request takes one id here. onItemChanged, onSelect and onAction
     * compare getRequestCode or getCode against these fields to decide which prompt the button
     * belongs to.
     */
    private final int openQDialogId = PopupPanel.allocateId();
    private final int exitConfirmId = PopupPanel.allocateId();
    private final int checkFriendsId = PopupPanel.allocateId();
    private final int feedbackId = PopupPanel.allocateId();
    private final int friendsOpenedId = PopupPanel.allocateId();
    private final int searchId = PopupPanel.allocateId();
    private final int openQPromptId = PopupPanel.allocateId();
    private final int checkUpdateId = PopupPanel.allocateId();
    private final int upgradeId = PopupPanel.allocateId();
    private final int forceUpgradeId = PopupPanel.allocateId();
    private final int latestVersionId = PopupPanel.allocateId();
    private final int noneDialogId = PopupPanel.allocateId();
    private final int doneDialogId = PopupPanel.allocateId();
    private final int inviteDialogId = PopupPanel.allocateId();
    private final int privacyDialogId = PopupPanel.allocateId();
    private final int tipDialogId = PopupPanel.allocateId();
    private final int menuSlot1 = 1;
    private final int menuSlot2 = 2;
    private final int menuSlot3 = 3;
    private final int menuSlot4 = 4;
    private final int menuSlot5b = 5;
    private final int menuSlot6 = 6;
    private final int menuSlot7b = 7;
    private final int menuSlot8 = 8;
    private final int menuSlot9 = 9;
    public int pendingAction = 0;
    public int pendingArg = 0;
    private Form messageForm = null;
    private Command sendCommand = new Command("发送", Command.OK, 1);
    private Command backCommand = new Command("返回", Command.BACK, 1);
    private TextField messageField = null;
    private TextField numberField = null;
    private Form profileForm = null;
    private TextBox nameSearchBox = null;
    private Command okCommand = new Command("确定", Command.OK, 1);
    private Command cancelCommand = new Command("取消", Command.BACK, 1);
    private Command saveCommand = new Command("保存", Command.OK, 1);
    private Command cancelSearchCommand = new Command("取消", Command.BACK, 1);
    private TextField phoneField;
    private TextField nameField;
    private TextField qqField;
    private TextField emailField;
    private TextField birthdayField;
    private Command searchOkCommand = new Command("确定", Command.OK, 1);
    /**
     * Display-only bar at the bottom. Its text equals SyncOptionLabels.searchHint when no filter
     * is applied, and every check for an applied filter compares against that hint.
     */
    private MultiTapTextField searchBar = new MultiTapTextField(SyncOptionLabels.searchHint, 17, MultiTapTextField.TYPE_TEXT);
    private TextBox keywordBox;
    /**
     * Static tab state. onResult sets it to 0 on result codes 0 and 3; from then on the Right key,
     * add-friend and update check act as if logged in.
     */
    public static int qTabState = -1;
    /**
     * Static so other screens can see that the list is filtered. While it is true, drawHeader uses
     * the found-count wording and the empty-list hint is hidden.
     */
    public static boolean searchActive = false;
    /**
     * Reset to 0 before a user-started check and printed in the dialog that checkFriendsOpened
     * shows when nothing is pending.
     */
    private int newFriendCount = 0;
    private int friendCountCache = 0;
    /**
     * Set when the user cancels an update check, so the next onResult call returns at once instead
     * of showing an upgrade dialog.
     */
    private boolean skipNextEvent = false;
    /**
     * One-shot flag. When it is true, the next syncBounds leaves listMode and selectedIndex
     * unchanged and clears the flag.
     */
    public boolean skipRefresh = false;
    /**
     * Makes the first syncBounds that sees a non-empty list focus row 0 instead of the card row.
     */
    private boolean firstShow = true;
    private Vector noFriendsHintLines;
    private Vector notOpenedHintLines;
    private final int bottomMargin = 20;
    /**
     * Set by a key press or repeat and cleared at the end of handleKey, so a release acts only
     * after a press has been seen.
     */
    private boolean keyPressed = false;
    /**
     * Y of the last pointer press or drag step. Drag steps are measured from it, and it returns to
     * 0 on release.
     */
    private int lastPointerY;
    /**
     * True once a drag has moved the selection, which stops the following release from counting as
     * a second tap.
     */
    private boolean dragged = false;
    /**
     * Last focused target for second-tap detection: a friend index, -1 for the card row, or -2
     * after a tap opened the card editor. selectionState is 0 right after this value changes and 2
     * when the same target is chosen again.
     */
    private int lastSelected = 0;
    private int selectionState = 0;
    /**
     * Set when the user starts a friend check, so refresh shows the count dialog even when
     * ContactStore.friendCount is 0.
     */
    private boolean friendsChanged = false;
    private int searchBarY;
    /**
     * Snapshot of friends in display order. drawItems rebuilds it whenever its length differs from
     * friends, and pointer hit tests read the itemY values the last paint stored in it.
     */
    private FriendItem[] friendItems;
    /**
     * While true, painting the focused new friend does not clear its new flag. Any key press with
     * no dialog open sets it back to false.
     */
    public static boolean suppressHighlight;
    /**
     * Copies of the stored card, loaded by openProfileForm to prefill its fields.
     */
    private String nameValue = "";
    private String phoneValue = "";
    private String birthdayValue = "";
    private String emailValue = "";
    private String qqValue = "";


    public FriendListScreen() {
        // Registers for MessageManager callbacks before init adds the ContactStore listener and
        // builds the menus.
        MessageManager.getInstance().addListener(this);
        init();
    }

    public void init() {
        screenWidth = super.width;
        ContactStore.getInstance().addListener(this);
        this.searchIcon = AppUtil.loadImage("/sousuo.png");
        openQImage = AppUtil.loadImage("/kaitongQxin.png");
        // Sets the shared palette used by MultiTapTextField instances, searchBar included.
        MultiTapTextField.setColors(16624640, 16777215, 5661549, 16632320, 12895428, 15790320, 12895428);
        // contactMenu serves the card row and friendMenu serves friend rows. Both carry ids 1, 2,
        // 4, 8 and 9. They differ in the first item (3 edits the card, 7 opens the focused target)
        // and in the help id (6 versus 5); onMenuSelected handles every id.
        this.contactMenu = new Menu(2);
        this.contactMenu.addItem(new MenuItem("编辑名片", 3, this, 0));
        this.contactMenu.addItem(new MenuItem("添加Q信好友", 8, this, 0));
        this.contactMenu.addItem(new MenuItem("检查Q信好友", 1, this, 0));
        this.contactMenu.addItem(new MenuItem("邀请好友", 2, this, 0));
        this.contactMenu.addItem(new MenuItem("建议反馈", 4, this, 0));
        this.contactMenu.addItem(new MenuItem("帮助与关于", 6, this, 0));
        this.contactMenu.addItem(new MenuItem("检查更新", 9, this, 0));
        // Places the menu so its bottom sits 2 pixels below the top of the bottom bar, and it
        // grows upward from the soft keys.
        this.contactMenu.setPosition(0, (super.screen.getHeight() - MenuScreen.barHeight) - this.contactMenu.getHeight() + 2);
        this.friendMenu = new Menu(2);
        this.friendMenu.addItem(new MenuItem("发送Q信", 7, this, 0));
        this.friendMenu.addItem(new MenuItem("添加Q信好友", 8, this, 0));
        this.friendMenu.addItem(new MenuItem("检查Q信好友", 1, this, 0));
        this.friendMenu.addItem(new MenuItem("邀请好友", 2, this, 0));
        this.friendMenu.addItem(new MenuItem("建议反馈", 4, this, 0));
        this.friendMenu.addItem(new MenuItem("帮助与关于", 5, this, 0));
        this.friendMenu.addItem(new MenuItem("检查更新", 9, this, 0));
        this.friendMenu.setPosition(0, (super.screen.getHeight() - MenuScreen.barHeight) - this.friendMenu.getHeight() + 2);
        // friendMenu stays the default until the OK key or the left soft area picks a menu by
        // listMode.
        this.activeMenu = this.friendMenu;
        reloadFriends();
        super.screen.paused = false;
        // Both hints are wrapped once, to the screen width minus 40 and the small padding.
        // paintContent then draws them centered, one font height per line.
        this.notOpenedHintLines = GraphicsUtil.wrapText("这是一片尚未开垦的荒地\n赶紧去开通Q信\n让这里开满情怀\n^_^", super.font, (super.screen.getWidth() - 40) - UiMetrics.paddingSmall);
        this.noFriendsHintLines = GraphicsUtil.wrapText("这是孤单的Q信好友列表\n赶紧通过邀请短信加入Q信\n\n让我们在这里相聚吧", super.font, (super.screen.getWidth() - 40) - UiMetrics.paddingSmall);
        // With no login and ProfileCardScreen.state 0, the user is asked to open the feature.
        // Otherwise, until ProfileCardScreen.finished is set, the invite prompt may appear.
        if (!AppController.loggedIn && ProfileCardScreen.state == 0) {
            this.dialog.show("提示", "为了您更好地体验Q信，建议开通Q信，享受与好友无障碍沟通，现在开通？", "确定", "取消", this.openQDialogId, this);
        } else if (!ProfileCardScreen.finished) {
            showInvitePrompt();
            super.screen.repaintArea();
        }
        // The bar sits 3 pixels below the top of the bar-and-tab strip. Its width leaves room for
        // the icon and 6 pixels on the left, and for the width of "ABC" plus 6 on the right.
        this.searchBarY = (super.screen.getHeight() - MenuScreen.barHeight) - MenuScreen.tabHeight + 3;
        this.searchBar.setVisible(false);
        this.searchBar.setBounds(this.searchIcon.getWidth() + 6, this.searchBarY, ((super.screen.getWidth() - this.searchIcon.getWidth()) - 6) - super.font.stringWidth("ABC") - 6);
    }

    protected void syncBounds(boolean forceUpdate) {
        // Recomputes focus each time the screen is laid out. A missing or empty list forces the
        // card row. A non-empty list keeps the current friend, and a -1 selection keeps focus on
        // the card.
        super.syncBounds(false);
        super.screen.repaintPending = true;
        if (!this.skipRefresh) {
            if (this.friends == null) {
                this.listMode = 1;
                this.selectedIndex = -1;
            } else if (this.friends.size() > 0) {
                this.listMode = 1;
                if (this.firstShow) {
                    this.firstShow = false;
                    this.selectedIndex = 0;
                }
                if (this.selectedIndex == -1) {
                    this.listMode = 0;
                }
            } else {
                this.listMode = 0;
                this.selectedIndex = -1;
            }
        } else {
            this.skipRefresh = false;
        }
        // The tab indicator flashes while the download queue reports pending items.
        if (DownloadQueue.getInstance().hasPendingItems()) {
            MenuScreen.flashing = true;
        } else {
            MenuScreen.flashing = false;
        }
        // The edit-card item is rebuilt with last argument 2 while not opened, and 0 otherwise.
        if (!AppController.loggedIn && ProfileCardScreen.state == 0) {
            this.contactMenu.setItem(new MenuItem("编辑名片", 3, this, 2), 0);
        } else {
            this.contactMenu.setItem(new MenuItem("编辑名片", 3, this, 0), 0);
        }
    }

    protected void paintContent(Graphics graphics) {
        // Paints back to front: background, tabs, header, card row and rows, scroll bar, search
        // bar, then at most one overlay. Soft-key labels drawn for the list can be overwritten by
        // the overlay's labels, or by the Clear labels while a filter is applied. An exception
        // ends the frame without propagating.
        try {
            graphics.setColor(16119800);
            graphics.fillRect(0, 0, super.width, super.height);
            setMode(2);
            drawTabs(graphics);
            drawHeader(graphics);
            // When not opened, only the wrapped hint is drawn, starting at one third of the screen
            // height, with no card row and no list.
            if (ProfileCardScreen.state != 1 && !AppController.loggedIn) {
                for (int i = 0; i < this.notOpenedHintLines.size(); i++) {
                    char[] line = (char[]) this.notOpenedHintLines.elementAt(i);
                    FontDrawing.drawChars(line, 0, line.length, super.width / 2, (super.screen.getHeight() / 3) + 3 + (i * super.font.getHeight()), 17, graphics);
                }
                drawSoftKeysWithCenter("菜单", "退出", "", graphics);
            } else {
                // With the card focused, a rounded box highlights its row and the label uses a
                // different colour. Otherwise the label is drawn without the box.
                if (this.listMode == 0) {
                    drawSoftKeysWithCenter("菜单", "退出", "编辑名片", graphics);
                    drawRoundBox(0, (MenuScreen.topBarHeight + super.font.getHeight()) + 2, super.screen.getWidth() - this.leftPadding, 25, 11916516, 14742265, graphics);
                    graphics.setColor(5800598);
                    graphics.drawString("我的名片", 10, this.listTop - 28, 0);
                } else {
                    drawSoftKeysWithCenter("菜单", "退出", "发送Q信", graphics);
                    graphics.setColor(11112014);
                    graphics.drawString("我的名片", 10, this.listTop - 28, 0);
                }
                graphics.drawLine(5, this.listTop - 7, super.screen.getWidth() - 5, this.listTop - 7);
                graphics.setColor(11112014);
                drawItems(this.selectedIndex, graphics);
                // The empty-list hint is skipped during a search, so an empty result shows only
                // the found-count header.
                if (!searchActive && this.friends.size() == 0) {
                    graphics.setColor(11112014);
                    for (int i = 0; i < this.noFriendsHintLines.size(); i++) {
                        char[] line = (char[]) this.noFriendsHintLines.elementAt(i);
                        FontDrawing.drawChars(line, 0, line.length, super.width / 2, (super.screen.getHeight() / 2) + 3 + (i * super.font.getHeight()), 17, graphics);
                    }
                }
            }
            // The scroll bar appears only when there are more friends than visibleRowCount.
            if (this.friends.size() > this.visibleRowCount) {
                drawScrollBar(this.scrollThumbY, this.scrollThumbHeight, graphics);
            }
            // Clears a 24-pixel strip at the search bar's position before the bar and its outlines
            // are drawn over it.
            graphics.setColor(16119800);
            graphics.fillRect(0, (super.screen.getHeight() - MenuScreen.barHeight) - MenuScreen.tabHeight + 3, super.screen.getWidth(), 24);
            drawSearchBar(graphics);
            // Only one overlay is painted, with priority dialog, menu, progress box, the same
            // order in which handleKey hands them keys.
            if (this.dialog.isVisible()) {
                this.dialog.paint(super.height - MenuScreen.barHeight, graphics);
                drawSoftKeys(this.dialog.getLeftButtonText(), this.dialog.getRightButtonText(), graphics);
            } else if (this.activeMenu.isVisible()) {
                this.activeMenu.paint(graphics);
                drawSoftKeys("选择", "取消", graphics);
            } else if (this.progressBox.getActive()) {
                drawSoftKeys(this.progressBox.getLeftLabel(), this.progressBox.getRightLabel(), graphics);
                this.progressBox.drawTicker((super.height - MenuScreen.barHeight) + 25, graphics);
            } else if (this.listMode == 1 && !this.searchBar.getText().equals(SyncOptionLabels.searchHint)) {
                if (this.friends.size() > 0) {
                    drawSoftKeysWithCenter("菜单", "清除", "发送Q信", graphics);
                } else {
                    drawSoftKeysWithCenter("菜单", "清除", null, graphics);
                }
            } else if (this.listMode == 0 && !this.searchBar.getText().equals(SyncOptionLabels.searchHint)) {
                if (ProfileCardScreen.state != 1 && !AppController.loggedIn) {
                    drawSoftKeysWithCenter("菜单", "清除", null, graphics);
                } else {
                    drawSoftKeysWithCenter("菜单", "清除", "编辑名片", graphics);
                }
            }
        } catch (Exception e) {
        }
    }

    public void onKeyDown(int keyCode, int gameAction) {
        // Marks the press so that the matching release passes the guard in handleKey. The
        // highlight suppression is cleared unless a dialog is open.
        this.keyPressed = true;
        if (!this.dialog.isVisible()) {
            if (this.activeMenu.isVisible()) {
                suppressHighlight = false;
            } else if (this.progressBox.getActive()) {
                suppressHighlight = false;
            } else {
                suppressHighlight = false;
            }
        }
    }

    // Acts on key release; without a preceding press it only runs when the device reports releases alone.
    private void handleKey(int keyCode, int gameAction) {
        // When the DeviceProfile flag tested here is false, a release with no recorded press is
        // ignored. onKeyRepeat and the synthetic presses set keyPressed first, so they still get
        // through.
        if (!DeviceProfile.isSamsungModel && !this.keyPressed) {
            return;
        }
        // Overlays take keys first, in the order dialog, menu, progress box. Only when none is
        // open do keys reach the list.
        if (this.dialog.isVisible()) {
            this.dialog.handleKey(keyCode);
        } else if (this.activeMenu.isVisible()) {
            this.activeMenu.handleKey(keyCode);
        } else if (this.progressBox.getActive()) {
            this.progressBox.handleKey(keyCode);
        } else if (super.screen.isOkKey(keyCode)) {
            if (this.listMode == 0) {
                this.activeMenu = this.contactMenu;
                this.activeMenu.setVisible(true);
            } else {
                this.activeMenu = this.friendMenu;
                this.activeMenu.setVisible(true);
            }
        } else if (super.screen.isBackKey(keyCode)) {
            if (!this.searchBar.getText().equals(SyncOptionLabels.searchHint)) {
                this.searchBar.setText(SyncOptionLabels.searchHint);
                reloadFriends();
                resetSearch(true);
                super.screen.setScreen(this, false);
            } else {
                this.dialog.show("提示", "确定要退出吗?", "确定", "取消", this.exitConfirmId, this);
            }
        } else if (gameAction == Canvas.UP) {
            // Up is ignored unless opened. From row 0 or an empty list, focus moves to the card
            // row; from any later friend it moves up one; from the card row it wraps to the last
            // friend.
            if (ProfileCardScreen.state == 1 || AppController.loggedIn) {
                if (this.friends.size() <= 0) {
                    this.selectedIndex = -1;
                    this.listMode = 0;
                    if (this.lastSelected != -1) {
                        this.selectionState = 0;
                        this.lastSelected = -1;
                    } else {
                        this.selectionState = 2;
                    }
                } else if (this.selectedIndex == 0) {
                    this.selectedIndex = -1;
                    this.listMode = 0;
                    if (this.lastSelected != -1) {
                        this.selectionState = 0;
                        this.lastSelected = -1;
                    } else {
                        this.selectionState = 2;
                    }
                } else {
                    if (this.selectedIndex > 0) {
                        this.selectedIndex--;
                        // Scrolls up one row when the new row would sit above listTop. With
                        // 25-pixel rows and scrollOffset -75, moving to index 2 gives 50 - 75 < 0,
                        // so scrollOffset becomes -50 and that row is the first one visible.
                        if ((this.listTop + (this.rowHeight * this.selectedIndex)) + this.scrollOffset < this.listTop) {
                            this.scrollOffset += this.rowHeight;
                        }
                    } else {
                        // Wrap from the card row to the last friend
                        this.selectedIndex = this.friends.size() - 1;
                        this.listMode = 1;
                        // After the wrap, a list longer than a page scrolls to its end, so
                        // scrollOffset = -(n - visibleRowCount) rows. With 20 friends, 5 visible
                        // and 25-pixel rows that is -15 × 25 = -375.
                        if (this.selectedIndex >= this.visibleRowCount) {
                            this.scrollOffset = -((this.friends.size() - 1) - this.visibleRowCount + 1) * this.rowHeight;
                            this.scrollThumbY = (MenuScreen.topBarHeight + super.font.getHeight() + 3 + this.titleHeight) + Math.abs(this.scrollOffset) * ((this.listBottom - this.listTop) - this.scrollThumbHeight) / ((this.friends.size() * this.rowHeight) + this.rowHeight - (this.listBottom - this.listTop));
                        }
                    }
                    // Thumb top = listTop + |scrollOffset| × (track - thumb) / (content - track),
                    // where content is one row more than the list. With a 200-pixel track, 20 rows
                    // of 25 (content 525) and a thumb of 76, scrollOffset -100 gives 100 × 124 /
                    // 325 = 38 pixels below listTop.
                    this.scrollThumbY = (MenuScreen.topBarHeight + super.font.getHeight() + 3 + this.titleHeight) + Math.abs(this.scrollOffset) * ((this.listBottom - this.listTop) - this.scrollThumbHeight) / ((this.friends.size() * this.rowHeight) + this.rowHeight - (this.listBottom - this.listTop));
                    // selectionState 0 marks a change of target and 2 a repeat of the same one.
                    // The pointer code reads a 2 as a second tap.
                    if (this.lastSelected != this.selectedIndex) {
                        this.selectionState = 0;
                        this.lastSelected = this.selectedIndex;
                    } else {
                        this.selectionState = 2;
                    }
                }
            }
        } else if (gameAction == Canvas.DOWN) {
            if (ProfileCardScreen.state == 1 || AppController.loggedIn) {
                // Down focuses the list whenever it has friends. At the last friend, or with an
                // empty list (where -1 is not below -1), focus wraps to the card row and the
                // scroll resets to the top.
                if (this.friends.size() > 0) {
                    this.listMode = 1;
                }
                if (this.selectedIndex < this.friends.size() - 1) {
                    this.selectedIndex++;
                    // The layout gives the selected row two row heights. The list therefore
                    // scrolls one row when the new row's top plus two heights passes listBottom.
                    if (((this.listTop + (this.rowHeight * this.selectedIndex)) + (this.rowHeight * 2)) + this.scrollOffset > this.listBottom) {
                        this.scrollOffset -= this.rowHeight;
                    }
                } else {
                    this.listMode = 0;
                    this.selectedIndex = -1;
                    if (this.lastSelected != -1) {
                        this.selectionState = 0;
                        this.lastSelected = -1;
                    } else {
                        this.selectionState = 2;
                    }
                    this.scrollOffset = 0;
                    this.scrollThumbY = MenuScreen.topBarHeight + super.font.getHeight() + 3 + this.titleHeight;
                }
                this.scrollThumbY = (MenuScreen.topBarHeight + super.font.getHeight() + 3 + this.titleHeight) + Math.abs(this.scrollOffset) * ((this.listBottom - this.listTop) - this.scrollThumbHeight) / ((this.friends.size() * this.rowHeight) + this.rowHeight - (this.listBottom - this.listTop));
                if (this.lastSelected != this.selectedIndex) {
                    this.selectionState = 0;
                    this.lastSelected = this.selectedIndex;
                } else {
                    this.selectionState = 2;
                }
            }
        } else if (gameAction == Canvas.RIGHT) {
            // Right goes to the chat side when logged in, when qTabState is 0 or when the card
            // state is 1, and counts the switch in RmsStorage. Otherwise it shows the enable
            // screen.
            if (AppController.loggedIn || qTabState == 0 || ProfileCardScreen.state == 1) {
                RmsStorage.addCountAndTime("switchQTab", 1, System.currentTimeMillis());
                super.screen.setScreen(AppController.getInstance().getChatManager(), false);
            } else {
                super.screen.setScreen(AppController.getInstance().getQqEnableScreen(), false);
            }
        } else if (gameAction == Canvas.LEFT) {
            // Left goes to the sync home on devices with PIM support, and otherwise to the
            // unsupported-phone screen.
            if (DeviceProfile.isPimSupported) {
                super.screen.setScreen(AppController.getInstance().getSyncHome(), true);
            } else {
                super.screen.setScreen(AppController.getInstance().getUnsupportedPhoneScreen(), true);
            }
        } else if (gameAction == Canvas.FIRE) {
            // Fire edits the card when the card row has focus, and otherwise opens the chat with
            // the focused friend.
            if (ProfileCardScreen.state == 1 || AppController.loggedIn) {
                if (this.listMode == 0) {
                    openProfileForm("编辑名片");
                } else {
                    openSelectedChat();
                }
            }
        } else if (!this.searchBar.isEditing() && keyCode == Canvas.KEY_NUM5) {
            openSearchBox();
            RmsStorage.addCountAndTime("contact_search", 1, System.currentTimeMillis());
            searchActive = true;
            this.searchBar.setText("");
            this.searchBar.setVisible(false);
        } else if (!this.searchBar.isEditing() && keyCode == Canvas.KEY_NUM1) {
            // Page up
            this.listMode = 1;
            // Moves back visibleRowCount rows. Landing inside the first page jumps to row 0 and
            // resets the scroll, and the card row (-1) also lands on row 0. With 5 visible rows,
            // index 12 goes to 7 and index 8 goes to 0.
            if (this.selectedIndex - this.visibleRowCount >= 0) {
                if (this.selectedIndex - this.visibleRowCount < this.visibleRowCount) {
                    this.selectedIndex = 0;
                    this.scrollOffset = 0;
                    this.scrollThumbY = MenuScreen.topBarHeight + super.font.getHeight() + 3 + this.titleHeight;
                } else {
                    this.selectedIndex -= this.visibleRowCount;
                    if ((this.listTop + (this.rowHeight * this.selectedIndex)) + this.scrollOffset < this.listTop) {
                        // Scrolls back a full page only when the new row would sit above listTop.
                        this.scrollOffset += this.rowHeight * this.visibleRowCount;
                    }
                    this.scrollThumbY = (MenuScreen.topBarHeight + super.font.getHeight() + 3 + this.titleHeight) + Math.abs(this.scrollOffset) * ((this.listBottom - this.listTop) - this.scrollThumbHeight) / ((this.friends.size() * this.rowHeight) + this.rowHeight - (this.listBottom - this.listTop));
                }
            } else if (this.selectedIndex != 0) {
                this.selectedIndex = 0;
                this.scrollOffset = 0;
                this.scrollThumbY = MenuScreen.topBarHeight + super.font.getHeight() + 3 + this.titleHeight;
            }
            if (this.lastSelected != this.selectedIndex) {
                this.selectionState = 0;
                this.lastSelected = this.selectedIndex;
            } else {
                this.selectionState = 2;
            }
        } else if (!this.searchBar.isEditing() && keyCode == Canvas.KEY_NUM4) {
            // Page down
            this.listMode = 1;
            // Moves ahead visibleRowCount rows, or jumps to the last friend when less than a page
            // would remain. With 20 friends and 5 visible, index 3 goes to 8 and index 12 goes to
            // 19 because 19 - 17 = 2 < 5. From the card row (-1) the check passes and the -1
            // branch jumps to the last friend.
            if (this.selectedIndex + this.visibleRowCount <= this.friends.size() - 1) {
                if ((this.friends.size() - 1) - (this.selectedIndex + this.visibleRowCount) < this.visibleRowCount) {
                    this.selectedIndex = this.friends.size() - 1;
                    this.scrollOffset = -((this.friends.size() - 1) - this.visibleRowCount + 1) * this.rowHeight;
                    this.scrollThumbY = (MenuScreen.topBarHeight + super.font.getHeight() + 3 + this.titleHeight) + Math.abs(this.scrollOffset) * ((this.listBottom - this.listTop) - this.scrollThumbHeight) / ((this.friends.size() * this.rowHeight) + this.rowHeight - (this.listBottom - this.listTop));
                } else {
                    if (this.selectedIndex == -1) {
                        this.selectedIndex = this.friends.size() - 1;
                        this.scrollOffset = -((this.friends.size() - 1) - this.visibleRowCount + 1) * this.rowHeight;
                    } else {
                        this.selectedIndex += this.visibleRowCount;
                        if (((this.listTop + (this.rowHeight * this.selectedIndex)) + (this.rowHeight * 2)) + this.scrollOffset > this.listBottom) {
                            this.scrollOffset -= this.rowHeight * this.visibleRowCount;
                        }
                    }
                    this.scrollThumbY = (MenuScreen.topBarHeight + super.font.getHeight() + 3 + this.titleHeight) + Math.abs(this.scrollOffset) * ((this.listBottom - this.listTop) - this.scrollThumbHeight) / ((this.friends.size() * this.rowHeight) + this.rowHeight - (this.listBottom - this.listTop));
                }
            } else if (this.selectedIndex != this.friends.size() - 1) {
                this.selectedIndex = this.friends.size() - 1;
                if (this.friends.size() > this.visibleRowCount) {
                    this.scrollOffset = -((this.friends.size() - 1) - this.visibleRowCount + 1) * this.rowHeight;
                    this.scrollThumbY = (MenuScreen.topBarHeight + super.font.getHeight() + 3 + this.titleHeight) + Math.abs(this.scrollOffset) * ((this.listBottom - this.listTop) - this.scrollThumbHeight) / ((this.friends.size() * this.rowHeight) + this.rowHeight - (this.listBottom - this.listTop));
                }
            }
            if (this.lastSelected != this.selectedIndex) {
                this.selectionState = 0;
                this.lastSelected = this.selectedIndex;
            } else {
                this.selectionState = 2;
            }
        } else if (!this.searchBar.isEditing() && keyCode == Canvas.KEY_NUM3) {
            // Key 3 jumps to the first friend and resets the scroll and thumb.
            this.selectedIndex = 0;
            this.scrollOffset = 0;
            this.scrollThumbY = MenuScreen.topBarHeight + super.font.getHeight() + 3 + this.titleHeight;
            if (this.lastSelected != this.selectedIndex) {
                this.selectionState = 0;
                this.lastSelected = this.selectedIndex;
            } else {
                this.selectionState = 2;
            }
        } else if (!this.searchBar.isEditing() && keyCode == Canvas.KEY_NUM6) {
            // Key 6 jumps to the last friend only when the list is longer than one page. Shorter
            // lists keep the current selection.
            this.listMode = 1;
            if (this.friends.size() > this.visibleRowCount) {
                this.selectedIndex = this.friends.size() - 1;
                this.scrollOffset = -((this.friends.size() - 1) - this.visibleRowCount + 1) * this.rowHeight;
                this.scrollThumbY = (MenuScreen.topBarHeight + super.font.getHeight() + 3 + this.titleHeight) + Math.abs(this.scrollOffset) * ((this.listBottom - this.listTop) - this.scrollThumbHeight) / ((this.friends.size() * this.rowHeight) + this.rowHeight - (this.listBottom - this.listTop));
            }
            if (this.lastSelected != this.selectedIndex) {
                this.selectionState = 0;
                this.lastSelected = this.selectedIndex;
            } else {
                this.selectionState = 2;
            }
        }
        // Clears the press marker, so the next release needs a new press or repeat.
        this.keyPressed = false;
    }

    public boolean handleEvent(InputEvent inputEvent) {
        // Lets MenuScreen see the event first, then maps wParam to a game action and dispatches by
        // event type. Pointer events carry x in wParam and y in lParam. The event is always
        // reported as not consumed.
        super.handleEvent(inputEvent);
        int eventType = inputEvent.getEventType();
        int keyCode = inputEvent.wParam;
        int gameAction = super.screen.getGameAction(keyCode);
        switch (eventType) {
            case InputEvent.KEY_PRESSED:
                onKeyDown(keyCode, gameAction);
                break;
            case InputEvent.KEY_RELEASED:
                handleKey(keyCode, gameAction);
                break;
            case InputEvent.KEY_REPEATED:
                onKeyRepeat(keyCode, gameAction);
                break;
            case InputEvent.POINTER_PRESSED:
                onPointerPressed(inputEvent.wParam, inputEvent.lParam);
                break;
            case InputEvent.POINTER_DRAGGED:
                onPointerDragged(inputEvent.wParam, inputEvent.lParam);
                break;
            case InputEvent.POINTER_RELEASED:
                onPointerReleased(inputEvent.wParam, inputEvent.lParam);
                break;
            default:
                break;
        }
        return false;
    }

    public void onKeyRepeat(int keyCode, int gameAction) {
        // Marks the key as pressed before calling handleKey, so each repeat performs one more
        // step, such as a further scroll.
        this.keyPressed = true;
        handleKey(keyCode, gameAction);
    }

    protected boolean onPointerReleased(int x, int y) {
        // Acts on release. The order is overlays, soft-key areas, the top tab thirds, the search
        // bar, and finally the list and card row for second-tap handling. lastPointerY returns to
        // 0 here.
        this.lastPointerY = 0;
        if (this.activeMenu.isVisible()) {
            this.activeMenu.onPointerPressed(x, y);
        } else if (this.dialog.isVisible()) {
            this.dialog.handlePointer(x, y);
        } else if (this.progressBox.getActive()) {
            this.progressBox.onPointerPressed(x, y);
        } else if (isInLeftArea(x, y)) {
            if (this.listMode == 0) {
                this.activeMenu = this.contactMenu;
                this.activeMenu.setVisible(true);
            } else {
                this.activeMenu = this.friendMenu;
                this.activeMenu.setVisible(true);
            }
        } else if (isInRightArea(x, y)) {
            if (!this.searchBar.getText().equals(SyncOptionLabels.searchHint)) {
                this.searchBar.setText(SyncOptionLabels.searchHint);
                reloadFriends();
                resetSearch(true);
                super.screen.setScreen(this, false);
            } else {
                this.dialog.show("提示", "确定要退出吗?", "确定", "取消", this.exitConfirmId, this);
            }
        } else if (isInside(x, y, (super.width * 2) / 3, 0, super.width / 3, MenuScreen.topBarHeight)) {
            if (DeviceProfile.isPimSupported) {
                super.screen.setScreen(AppController.getInstance().getSyncHome(), true);
            } else {
                super.screen.setScreen(AppController.getInstance().getUnsupportedPhoneScreen(), true);
            }
        } else if (isInside(x, y, super.width / 3, 0, super.width / 3, MenuScreen.topBarHeight)) {
            if (AppController.loggedIn || qTabState == 0 || ProfileCardScreen.state == 1) {
                RmsStorage.addCountAndTime("switchQTab", 1, System.currentTimeMillis());
                super.screen.setScreen(AppController.getInstance().getChatManager(), true);
            } else {
                super.screen.setScreen(AppController.getInstance().getQqEnableScreen(), false);
            }
        } else if (this.searchBar.getBounds().contains(x, y)) {
            openSearchBox();
            RmsStorage.addCountAndTime("contact_search", 1, System.currentTimeMillis());
            searchActive = true;
            this.searchBar.setText("");
            this.searchBar.setVisible(false);
        } else if (isInMiddleArea(x, y) || isInside(x, y, this.listX, this.listTop, MainCanvas.getInstance().getWidth(), (this.listBottom - this.listTop) - this.rowHeight) || isInside(x, y, 0, 50, 234, 25)) {
            // A second tap on the card row opens the card editor
            if (isInMiddleArea(x, y) || (isInside(x, y, 0, 50, 234, 25) && this.selectionState == 2 && this.lastSelected == -1)) {
                this.selectionState = 0;
                if ((ProfileCardScreen.state == 1 || AppController.loggedIn) && this.listMode == 0) {
                    this.lastSelected = -2;
                    openProfileForm("编辑名片");
                    return true;
                }
            }
            // A second tap on the selected friend opens the chat
            if ((!this.dragged && this.selectionState == 2 && this.lastSelected == this.selectedIndex) || isInMiddleArea(x, y)) {
                this.selectionState = 0;
                if ((ProfileCardScreen.state == 1 || AppController.loggedIn) && this.listMode != 0) {
                    this.lastSelected = 0;
                    // The chat opens only when selectedIndex points into the current list.
                    if (this.selectedIndex >= 0 && this.selectedIndex < this.friends.size()) {
                        openSelectedChat();
                    }
                }
            }
        }
        return false;
    }

    private void openSelectedChat() {
        // Needs selectedIndex to index friends. Records the contact in RmsStorage, loads its
        // messages into the shared ChatScreen, and marks queued items of the matching conversation
        // read by that conversation's timestamp. Focus returns to the card row after the switch.
        FriendItem friendItem = (FriendItem) this.friends.elementAt(this.selectedIndex);
        RmsStorage.updateFriendDetail(friendItem.getPhone());
        ChatScreen chatScreen = AppController.getInstance().getChatScreen();
        chatScreen.setContact(friendItem);
        chatScreen.loadMessages();
        Conversation taskByName = DownloadQueue.getInstance().getConversationByPeer(friendItem.getPhone());
        if (taskByName != null) {
            DownloadQueue.getInstance().markItemsRead(taskByName.getTimestamp());
        }
        // An empty history puts ChatScreen straight into text input with no message selected.
        if (chatScreen.messageCount == 0) {
            chatScreen.inputMode = 1;
            chatScreen.selectedIndex = -1;
            chatScreen.textSelected = true;
        }
        ChatScreen.returnTarget = 1;
        super.screen.setScreen(chatScreen, false);
        this.listMode = 0;
    }

    protected boolean onPointerPressed(int x, int y) {
        // A press only chooses the target; opening happens on release. Hit tests use the itemY
        // values stored by the last drawItems, so friendItems must exist before the first tap on
        // the list.
        this.lastPointerY = y;
        this.dragged = false;
        if (!this.dialog.isVisible() && !this.progressBox.getActive()) {
            if (this.activeMenu.isVisible()) {
                this.activeMenu.onPointerReleased(x, y);
            } else if (isInside(x, y, this.listX, this.listTop, MainCanvas.getInstance().getWidth(), (this.listBottom - this.listTop) - this.rowHeight)) {
                if (this.friends.size() > 0) {
                    this.listMode = 1;
                    // Pressing the row that already has focus records a repeat, selectionState 2.
                    // That row is tested with its hitHeight, not ROW_HEIGHT.
                    if (this.selectedIndex != -1 && this.lastSelected == this.selectedIndex && isInside(x, y, this.listX, this.friendItems[this.selectedIndex].itemY, MainCanvas.getInstance().getWidth(), this.friendItems[this.selectedIndex].hitHeight)) {
                        if (this.lastSelected != this.selectedIndex) {
                            this.selectionState = 0;
                            this.lastSelected = this.selectedIndex;
                        } else {
                            this.selectionState = 2;
                        }
                    } else {
                        // Otherwise the first row whose ROW_HEIGHT band contains the point becomes
                        // the selection.
                        for (int row = 0; row < this.friends.size(); row++) {
                            if (isInside(x, y, this.listX, this.friendItems[row].itemY, MainCanvas.getInstance().getWidth(), FriendItem.ROW_HEIGHT)) {
                                this.selectedIndex = row;
                                if (this.lastSelected != this.selectedIndex) {
                                    this.selectionState = 0;
                                    this.lastSelected = this.selectedIndex;
                                } else {
                                    this.selectionState = 2;
                                }
                                return true;
                            }
                        }
                    }
                }
            } else if (isInside(x, y, 0, 50, 234, 25)) {
                this.listMode = 0;
                this.selectedIndex = -1;
                if (this.lastSelected != -1) {
                    this.selectionState = 0;
                    this.lastSelected = -1;
                } else {
                    this.selectionState = 2;
                }
            }
        }
        return false;
    }

    protected boolean onPointerDragged(int x, int y) {
        // Drag scrolling applies only when no overlay is open, the list is opened, there are at
        // least visibleRowCount friends and the pointer is inside the list area.
        if (!this.activeMenu.isVisible() && !this.dialog.isVisible() && !this.progressBox.getActive() && this.friends.size() >= this.visibleRowCount && (ProfileCardScreen.state == 1 || AppController.loggedIn) && isInside(x, y, this.listX, this.listTop, MainCanvas.getInstance().getWidth(), (this.listBottom - this.listTop) - this.rowHeight)) {
            if (this.friends.size() <= 0) {
                this.selectedIndex = -1;
                this.listMode = 0;
            } else {
                if (this.selectedIndex == -1) {
                    this.selectedIndex = 0;
                    this.scrollOffset = 0;
                }
                this.listMode = 1;
                // Each drag step of more than 10 pixels moves the selection by one row
                if (y <= this.lastPointerY) {
                    // Dragging upward (y falling) moves the selection down, and dragging downward
                    // moves it up. Each step needs more than 10 pixels from lastPointerY, which
                    // then moves to y, so a 35-pixel jump reported in one event moves one row
                    // only.
                    if (this.selectedIndex < this.friends.size() - 1 && Math.abs(y - this.lastPointerY) > 10) {
                        this.lastPointerY = y;
                        this.selectedIndex++;
                        if (((this.listTop + (this.rowHeight * this.selectedIndex)) + (this.rowHeight * 2)) + this.scrollOffset > this.listBottom) {
                            this.scrollOffset -= this.rowHeight;
                        }
                        this.dragged = true;
                    }
                } else if (this.selectedIndex > 0 && Math.abs(y - this.lastPointerY) > 10) {
                    this.lastPointerY = y;
                    this.selectedIndex--;
                    if ((this.listTop + (this.rowHeight * this.selectedIndex)) + this.scrollOffset < this.listTop) {
                        this.scrollOffset += this.rowHeight;
                    }
                    this.dragged = true;
                }
                // Same thumb formula as the key handlers, applied after each drag step.
                this.scrollThumbY = (MenuScreen.topBarHeight + super.font.getHeight() + 3 + this.titleHeight) + Math.abs(this.scrollOffset) * ((this.listBottom - this.listTop) - this.scrollThumbHeight) / ((this.friends.size() * this.rowHeight) + this.rowHeight - (this.listBottom - this.listTop));
            }
            // Only a drag that moved the selection updates the second-tap state.
            if (this.dragged) {
                if (this.lastSelected != this.selectedIndex) {
                    this.selectionState = 0;
                    this.lastSelected = this.selectedIndex;
                } else {
                    this.selectionState = 2;
                }
            }
        }
        return false;
    }

    public void onMenuSelected(int id) {
        // Ids come from both menus: 1 checks friends, 2 invites, 3 edits the card, 4 leads to
        // feedback, 5 and 6 show help, 7 opens the focused target, 8 adds a friend, 9 checks for
        // updates.
        switch (id) {
            case 1:
                showCheckFriendsPrompt();
                return;
            case 2:
                // With no unopened friends, invite goes straight to the SMS form; otherwise it
                // shows InviteFriendScreen.
                if (ContactStore.unopenedFriends.size() == 0) {
                    showInviteSmsForm("推荐给好友", "好友手机号码", "", null, "hi，我在用QQ通讯录，真的很不错噢！推荐你也下载来试试，下载地址是：http://download.example/");
                    return;
                } else {
                    super.screen.setScreen(InviteFriendScreen.getInstance(), false);
                    return;
                }
            case 3:
                openProfileForm("编辑名片");
                return;
            case 4:
                this.dialog.show("提示", "反馈问题将退出软件，是否确认退出？        欢迎加入客服Q群:100000000", "确定", "取消", this.feedbackId, this);
                return;
            case 5:
                // Leaving for help drops any filter, so the full list is shown on return.
                reloadFriends();
                resetSearch(true);
                super.screen.setScreen(new HelpScreen(), false);
                return;
            case 6:
                reloadFriends();
                resetSearch(true);
                super.screen.setScreen(new HelpScreen(), false);
                return;
            case 7:
                if (ProfileCardScreen.state == 1 || AppController.loggedIn) {
                    if (this.listMode == 0) {
                        openProfileForm("编辑名片");
                        return;
                    } else {
                        openSelectedChat();
                        return;
                    }
                }
                return;
            case 8:
                openQPrompt();
                return;
            case 9:
                // The update check needs a login or qTabState 0. It sends a login, shows a
                // cancellable progress box under checkUpdateId and pauses the screen until
                // onResult or onSelect ends it.
                if (AppController.loggedIn || qTabState == 0) {
                    MessageManager.getInstance().sendLogin();
                    this.progressBox.show("正在检查，请稍后......", null, "取消", this.checkUpdateId, this);
                    super.screen.paused = true;
                    return;
                }
                this.dialog.show("提示", "您尚未开通Q信，立即开通？", "确定", "取消", this.openQPromptId, this);
                return;
            default:
                return;
        }
    }

    /**
     * Returns the fixed address that the feedback confirmation opens before the application exits.
     */
    public static String getQHelpUrl() {
        return "http://wap.example/g/s?aid=wapsupport&fid=694";
    }

    public void showInviteSmsForm(String title, String numberLabel, String number, String messageLabel, String message) {
        // Builds a new form on each call, with a phone-number field of up to 20 characters and a
        // message field of up to 200. Its Send and Back commands go to commandAction.
        this.messageForm = new Form(title);
        this.numberField = new TextField(numberLabel, number, 20, TextField.PHONENUMBER);
        this.messageField = new TextField(messageLabel, message, 200, TextField.ANY);
        this.messageForm.addCommand(this.sendCommand);
        this.messageForm.addCommand(this.backCommand);
        this.messageForm.append(this.numberField);
        this.messageForm.append(this.messageField);
        this.messageForm.setCommandListener(this);
        super.screen.showDisplayable(this.messageForm, false);
    }

    public void startSubmitTask() {
        // Runs SubmitTask once, immediately, on a new Timer thread, so the send does not run on
        // the command callback's thread.
        new Timer().schedule(new SubmitTask(this), 0L);
    }

    private void openQPrompt() {
        // Adding a friend opens FriendSearchScreen after dropping any filter when logged in or
        // qTabState is 0. Otherwise the user is asked to open the feature.
        if (AppController.loggedIn || qTabState == 0) {
            reloadFriends();
            resetSearch(true);
            super.screen.setScreen(new FriendSearchScreen(), false);
            return;
        }
        this.dialog.show("提示", "您尚未开通Q信，立即开通？", "确定", "取消", this.openQPromptId, this);
    }

    public void onItemChanged(Object source, int index) {
        // Runs the action chosen by the dialog's current request code; most branches clear the
        // dialog first. For exitConfirmId this exits, while onSelect only closes the dialog.
        if (this.dialog.getRequestCode() == this.inviteDialogId) {
            this.dialog.clear();
            if (ContactStore.unopenedFriends.size() == 0) {
                showInviteSmsForm("推荐给好友", "好友手机号码", "", null, "hi，我在用QQ通讯录，真的很不错噢！推荐你也下载来试试，下载地址是：http://download.example/");
            } else {
                resetSearch(true);
                super.screen.setScreen(InviteFriendScreen.getInstance(), false);
            }
        } else if (this.dialog.getRequestCode() == this.exitConfirmId) {
            AppController.getInstance().exit();
        } else if (this.dialog.getRequestCode() == this.feedbackId) {
            try {
                super.screen.midlet.platformRequest(getQHelpUrl());
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
            AppController.getInstance().exit();
        } else if (this.dialog.getRequestCode() == this.checkFriendsId) {
            this.dialog.clear();
            super.screen.paused = true;
            this.newFriendCount = 0;
            this.friendsChanged = true;
            checkFriendsOpened();
            super.screen.repaintArea();
            RmsStorage.addCountAndTime("updateQFriends", 1, System.currentTimeMillis());
        } else if (this.dialog.getRequestCode() == this.friendsOpenedId) {
            // After the count dialog, the list is reloaded and focus recomputed. A pending invite
            // prompt is shown once by clearing ProfileCardScreen.finished, and an active search is
            // ended by replaying a press and release of MainCanvas.cancelKeyCodes[0].
            this.dialog.clear();
            reloadFriends();
            this.skipRefresh = false;
            syncBounds(false);
            if (ProfileCardScreen.finished) {
                ProfileCardScreen.finished = false;
                showInvitePrompt();
                super.screen.repaintArea();
            }
            if (searchActive) {
                // onKeyDown sets keyPressed, so the handleKey call that follows is not dropped by
                // its guard.
                onKeyDown(-9999, -9999);
                handleKey(MainCanvas.cancelKeyCodes[0], -9999);
                searchActive = false;
                super.screen.repaintArea();
            }
        } else if (this.dialog.getRequestCode() == this.openQDialogId) {
            this.dialog.clear();
            super.screen.setScreen(AppController.getInstance().getQqEnableScreen(), false);
        } else if (this.dialog.getRequestCode() == this.openQPromptId) {
            this.dialog.clear();
            super.screen.setScreen(AppController.getInstance().getQqEnableScreen(), false);
        } else if (this.dialog.getRequestCode() == this.upgradeId) {
            // Opens MessageManager.lastErrorText when it is set, and otherwise
            // AppController.updateMessage. It then deletes both stored update records and exits. A
            // failed platform request is only printed.
            this.dialog.clear();
            try {
                if (MessageManager.lastErrorText != null) {
                    super.screen.getMidlet().platformRequest(MessageManager.lastErrorText);
                } else {
                    super.screen.getMidlet().platformRequest(AppController.updateMessage);
                }
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
            RmsStorage.deleteStore("updateinfo");
            RmsStorage.deleteStore("updateinfotime");
            AppController.getInstance().exit();
        } else if (this.dialog.getRequestCode() == this.forceUpgradeId) {
            // A forced upgrade opens only lastErrorText, then exits whether or not the request
            // succeeded.
            this.dialog.clear();
            try {
                if (MessageManager.lastErrorText != null) {
                    super.screen.getMidlet().platformRequest(MessageManager.lastErrorText);
                }
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
            AppController.getInstance().exit();
        } else if (this.dialog.getRequestCode() == this.latestVersionId) {
            this.dialog.clear();
        } else if (this.dialog.getRequestCode() == this.privacyDialogId) {
            // Marks the message store unloaded and deletes it up to MessageStore.maxRecords.
            MessageStore.loaded = false;
            MessageStore.getInstance().deleteMessageStore(MessageStore.maxRecords);
            this.dialog.clear();
        } else if (this.dialog.getRequestCode() == this.tipDialogId) {
            MessageStore.loaded = false;
            this.dialog.clear();
        } else if (this.dialog.getRequestCode() == this.doneDialogId) {
            this.dialog.clear();
        }
    }


    public void onSelect(Object source) {
        // Handles the dialog's other button; for most codes it only closes the dialog. Dialog
        // codes are tested before progress-box codes. forceUpgradeId exits here as well, so both
        // buttons of a forced upgrade end the application.
        if (this.dialog.getRequestCode() == this.exitConfirmId) {
            this.dialog.clear();
        } else if (this.dialog.getRequestCode() == this.checkFriendsId) {
            // Declining a friend check unpauses the screen.
            this.dialog.clear();
            super.screen.paused = false;
        } else if (this.dialog.getRequestCode() == this.openQDialogId) {
            this.dialog.clear();
        } else if (this.dialog.getRequestCode() == this.feedbackId) {
            this.dialog.clear();
        } else if (this.dialog.getRequestCode() == this.openQPromptId) {
            this.dialog.clear();
        } else if (this.dialog.getRequestCode() == this.upgradeId) {
            this.dialog.clear();
        } else if (this.dialog.getRequestCode() == this.forceUpgradeId) {
            AppController.getInstance().exit();
        } else if (this.progressBox.getCode() == this.noneDialogId) {
            this.progressBox.dismiss();
        } else if (this.progressBox.getCode() == this.searchId) {
            if (this.progressBox.getActive()) {
                this.progressBox.dismiss();
            }
            super.screen.paused = false;
            super.screen.repaintArea();
        } else if (this.dialog.getRequestCode() == this.privacyDialogId) {
            MessageStore.loaded = false;
            this.dialog.clear();
        } else if (this.dialog.getRequestCode() == this.inviteDialogId) {
            this.dialog.clear();
        } else if (this.progressBox.getCode() == this.checkUpdateId) {
            // Cancelling the update check sets skipNextEvent, so the late onResult is ignored.
            this.skipNextEvent = true;
            super.screen.paused = false;
            this.progressBox.dismiss();
        }
    }

    public void onAction(Object source) {
        // Starts a friend check like onItemChanged does, but leaves newFriendCount unchanged and
        // records no statistics.
        if (this.dialog.getRequestCode() == this.checkFriendsId) {
            this.dialog.clear();
            super.screen.paused = true;
            this.friendsChanged = true;
            checkFriendsOpened();
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            super.screen.setScreen(this, false);
        } else if (command == this.sendCommand) {
            // Send needs both fields non-empty. On success the message goes out on a timer thread
            // and the list returns unfiltered. Otherwise an alert names the empty field, with the
            // number checked first.
            if (this.messageField.getString() != null && this.messageField.getString().length() > 0 && this.numberField.getString() != null && this.numberField.getString().length() > 0) {
                startSubmitTask();
                reloadFriends();
                resetSearch(true);
                super.screen.setScreen(this, false);
            } else {
                Alert alert = null;
                if (this.numberField.getString().length() == 0) {
                    alert = new Alert("", "请输入号码", null, AlertType.WARNING);
                } else if (this.messageField.getString().length() == 0) {
                    alert = new Alert("", "请输入内容", null, AlertType.WARNING);
                }
                super.screen.showDisplayable(alert, false);
            }
        } else if (command == this.saveCommand) {
            // Save needs the form to have been built and at least one of name, phone or birthday
            // to be non-empty; qq and email alone are not enough.
            if (this.nameField == null || this.phoneField == null || this.birthdayField == null || (this.nameField.getString().length() == 0 && this.phoneField.getString().length() == 0 && this.birthdayField.getString().length() == 0)) {
                super.screen.showDisplayable(new Alert("", "请输入信息", null, AlertType.WARNING), false);
                return;
            }
            RmsStorage.saveMyCard(this.nameField.getString(), this.phoneField.getString(), this.qqField.getString(), this.birthdayField.getString(), this.emailField.getString());
            super.screen.setScreen(this, false);
            // Returning from the editor ends an active search with the same replayed back key used
            // after the count dialog.
            if (searchActive) {
                onKeyDown(-9999, -9999);
                handleKey(MainCanvas.cancelKeyCodes[0], -9999);
                searchActive = false;
                super.screen.repaintArea();
            }
        } else if (command == this.cancelSearchCommand) {
            // This cancel command is shared by the name box and the profile form; only the TextBox
            // case drops the filter.
            System.gc();
            if (displayable instanceof TextBox) {
                reloadFriends();
                resetSearch(true);
            }
            super.screen.setScreen(this, false);
        } else if (command == this.searchOkCommand) {
            // A non-empty keyword becomes the filter and row 0 takes focus. Empty text restores
            // the hint without refiltering friends.
            if (this.keywordBox.getString() != null && this.keywordBox.getString().length() != 0) {
                this.searchBar.setText(this.keywordBox.getString());
                applySearch();
                this.selectedIndex = 0;
                super.screen.setScreen(this, false);
            } else {
                this.searchBar.setText(SyncOptionLabels.searchHint);
                this.selectedIndex = 0;
                super.screen.setScreen(this, false);
            }
        } else if (command == this.okCommand) {
            // A non-empty name filters the list and shows the search screen. An empty name shows a
            // warning and keeps the box open.
            if (this.nameSearchBox != null) {
                if (!this.nameSearchBox.getString().equals("")) {
                    this.searchBar.setText(this.nameSearchBox.getString());
                    applySearch();
                    super.screen.setScreen(AppController.getInstance().getSearchScreen(), false);
                } else {
                    super.screen.showDisplayable(new Alert("", "请输入您要搜索的联系人姓名", null, AlertType.WARNING), false);
                }
            }
        } else if (command == this.cancelCommand) {
            super.screen.setScreen(AppController.getInstance().getSearchScreen(), false);
        }
    }

    protected void drawSearchBar(Graphics graphics) {
        // Draws the bar text and the icon 4 pixels from the left, then four outlines one pixel
        // apart around a 24-pixel box, two in each colour.
        graphics.setColor(5800598);
        this.searchBar.paint(graphics);
        graphics.drawImage(this.searchIcon, 4, this.searchBarY + 3, 0);
        graphics.setColor(12767190);
        int boxHeight = 24;
        graphics.drawRect(2, this.searchBarY - 1, super.screen.getWidth() - 5, boxHeight);
        graphics.drawRect(3, this.searchBarY, super.screen.getWidth() - 6, boxHeight);
        graphics.setColor(10794172);
        graphics.drawRect(1, this.searchBarY - 2, super.screen.getWidth() - 3, boxHeight + 3);
        graphics.drawRect(0, this.searchBarY - 3, super.screen.getWidth() - 1, boxHeight + 5);
        graphics.drawString("", super.screen.getWidth() - super.font.stringWidth("ABC") - 3, this.searchBarY + 3, 20);
    }

    public void reloadFriends() {
        // Points friends back at the shared ContactStore vector, which undoes a filter, and caches
        // the store's friendCount.
        this.friends = ContactStore.friends;
        this.friendCountCache = ContactStore.friendCount;
    }

    public void refreshItems() {
        // Copies friends into friendItems by position, so friendItems must exist and be no longer
        // than friends.
        for (int i = 0; i < this.friendItems.length; i++) {
            this.friendItems[i] = (FriendItem) this.friends.elementAt(i);
        }
    }

    public void drawItems(int selected, Graphics graphics) {
        // Rebuilds the snapshot and thumb height when the list length changed, then positions each
        // row at listTop + row × height + scrollOffset, adding one row for rows after the selected
        // one. With 25-pixel rows, scrollOffset 0 and selection 1, rows 0, 1 and 2 land at
        // listTop, +25 and +75.
        if (this.friendItems == null || this.friendItems.length != this.friends.size()) {
            this.friendItems = new FriendItem[this.friends.size()];
            refreshItems();
            updateScrollThumb();
        }
        for (int row = 0; row < this.friendItems.length; row++) {
            if (selected == row) {
                this.friendItems[row].setY(this.listTop + this.friendItems[row].getHeight() * row + this.scrollOffset);
                this.friendItems[row].setX(this.listX);
                this.friendItems[row].selected = true;
            } else if (selected >= 0 && selected < row) {
                // Rows below the selected one are pushed down by one row
                this.friendItems[row].setY(this.listTop + this.friendItems[row].getHeight() * row + this.friendItems[row].getHeight() + this.scrollOffset);
                this.friendItems[row].setX(this.listX);
                this.friendItems[row].selected = false;
            } else {
                this.friendItems[row].setY(this.listTop + this.friendItems[row].getHeight() * row + this.scrollOffset);
                this.friendItems[row].setX(this.listX);
                this.friendItems[row].selected = false;
            }
            // Only rows whose top lies between listTop and one row above listBottom are painted;
            // the others keep their positions for hit testing.
            if (this.friendItems[row].itemY >= this.listTop && this.friendItems[row].itemY <= this.listBottom - this.rowHeight) {
                this.friendItems[row].paint(graphics);
                // Viewing the selected friend clears its new flag
                if (!suppressHighlight && row == this.selectedIndex && this.friendItems[row].isHighlighted() && this.friendItems[row].isNew) {
                    this.friendItems[row].isNew = false;
                    ((FriendItem) this.friends.elementAt(this.friendItems[row].index)).isNew = false;
                    // The shared newCount drops once per item, because isNew is cleared before the
                    // count changes.
                    FriendItem.newCount--;
                }
            }
        }
    }

    private void applySearch() {
        // Reloads first so the search always runs over the full list rather than an earlier
        // result, then shows the result from the top and marks the search active.
        reloadFriends();
        String keyword = this.searchBar.getText();
        Vector result = ContactStore.getInstance().search(this.friends, keyword);
        this.selectedIndex = 0;
        this.scrollOffset = 0;
        this.friends = result;
        searchActive = true;
    }

    public void onResult(int resultCode) {
        // Result codes 0 and 3 set qTabState to 0. Code 3 offers an optional upgrade, 2 forces
        // one, and any other code during a manual check reports the version as the latest. Unless
        // the call was skipped, the progress box closes and the screen unpauses.
        if (this.skipNextEvent) {
            this.skipNextEvent = false;
            return;
        }
        if (resultCode == 0 || resultCode == 3) {
            qTabState = 0;
        }
        if (resultCode == 3) {
            long currentTimeMillis = System.currentTimeMillis();
            // Optional upgrade is offered at most once a week unless checked manually
            if (currentTimeMillis - AppController.updateTime >= 604800000L || (this.progressBox.getActive() && this.progressBox.getCode() == this.checkUpdateId)) {
                this.dialog.show("提示", "QQ通信录已有新版本，建议您升级！", "确定", "取消", this.upgradeId, this);
                RmsStorage.saveUpdateTime(currentTimeMillis);
                AppController.updateTime = currentTimeMillis;
            }
        } else if (resultCode == 2) {
            this.dialog.show("提示", "QQ通信录已有新版本，请立即升级，否则软件将不可用！", "确定", "退出", this.forceUpgradeId, this);
        } else if (this.progressBox.getActive() && this.progressBox.getCode() == this.checkUpdateId) {
            this.dialog.show("提示", "您所使用的版本为最新版本", "确定", null, this.latestVersionId, this);
        }
        if (this.progressBox.getActive()) {
            this.progressBox.dismiss();
        }
        super.screen.paused = false;
        super.screen.repaintArea();
    }

    public void checkFriendsOpened() {
        // Shows a cancellable progress ticker and asks MessageManager to match the unopened
        // friends. A result of 0 or less closes the ticker and shows the count dialog at once. A
        // positive result keeps the screen paused until refresh or the cancel key closes the
        // ticker.
        try {
            this.progressBox.show(this.searchId, this);
            this.progressBox.setFullText("正在检查Q信好友…");
            this.progressBox.setRightLabel("取消");
            if (MessageManager.getInstance().matchContacts(ContactStore.unopenedFriends) <= 0) {
                if (this.progressBox.getActive()) {
                    this.progressBox.dismiss();
                }
                // newFriendCount is printed as it stands; the onItemChanged path set it to 0 just
                // before.
                this.dialog.show("提示", new StringBuffer().append("您有").append(this.newFriendCount).append("名好友新开通了Q信！").toString(), "确定", null, this.friendsOpenedId, this);
                super.screen.repaintArea();
            } else {
                super.screen.paused = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawHeader(Graphics graphics) {
        // Fills the header band under the top bar and prints the size of friends, which during a
        // search is the filtered count.
        graphics.setColor(15791306);
        graphics.fillRect(0, MenuScreen.topBarHeight - 3, super.width, super.font.getHeight() + 3);
        graphics.setColor(11112014);
        int size = this.friends.size();
        if (searchActive) {
            graphics.drawString(new StringBuffer().append("搜索到").append(size).append("位Q信好友").toString(), 10, MenuScreen.topBarHeight + 1, 0);
        } else {
            graphics.drawString(new StringBuffer().append("共有").append(size).append("位Q信好友").toString(), 10, MenuScreen.topBarHeight + 1, 0);
        }
    }

    private void updateScrollThumb() {
        // Thumb height = track² / content, where content is one row more than the list. A
        // 200-pixel track with 20 rows of 25 gives 40000 / 525 = 76 pixels.
        if (this.friends != null) {
            this.scrollThumbHeight = ((this.listBottom - this.listTop) * (this.listBottom - this.listTop)) / ((this.friends.size() * this.rowHeight) + this.rowHeight);
        }
    }

    public void resetSearch(boolean resetSelection) {
        // Does nothing unless a search is active. Otherwise it clears the flag and restores the
        // hint with editing and focus off; with resetSelection it also returns to row 0 and the
        // top of the scroll. friends is not restored here, so callers run reloadFriends first.
        if (searchActive) {
            searchActive = false;
            if (resetSelection) {
                this.selectedIndex = 0;
                updateScrollThumb();
                this.scrollOffset = 0;
                this.scrollThumbY = MenuScreen.topBarHeight + super.font.getHeight() + 3 + this.titleHeight;
            }
            this.searchBar.setText(SyncOptionLabels.searchHint);
            this.searchBar.setEditing(false);
            this.searchBar.setFocused(false);
        }
    }

    public void drawRoundBox(int x, int y, int width, int height, int borderColor, int fillColor, Graphics graphics) {
        // Fills an inset rounded rectangle, then outlines it starting two pixels left of and two
        // pixels above the fill.
        graphics.setColor(fillColor);
        graphics.fillRoundRect(x + 3, y + 2, width - 4, height - 6, 6, 8);
        graphics.setColor(borderColor);
        graphics.drawRoundRect(x + 1, y, width - 5, height - 3, 6, 8);
    }

    public void openSearchBox() {
        // Shows a 16-character name box whose OK command runs the name search and whose cancel
        // command drops the filter.
        this.nameSearchBox = new TextBox("请输入姓名", "", 16, TextField.ANY);
        this.nameSearchBox.addCommand(this.okCommand);
        this.nameSearchBox.addCommand(this.cancelSearchCommand);
        this.nameSearchBox.setCommandListener(this);
        super.screen.showDisplayable(this.nameSearchBox, false);
    }

    public void openProfileForm(String title) {
        // Loads the stored card as five strings in the order name, phone, qq, birthday, email, and
        // builds a new form from them. The form is shown through the display directly, and
        // saveCommand writes the fields back.
        String[] card = RmsStorage.loadMyCard();
        this.nameValue = card[0];
        this.phoneValue = card[1];
        this.qqValue = card[2];
        this.birthdayValue = card[3];
        this.emailValue = card[4];
        this.profileForm = new Form(title);
        this.nameField = new TextField("姓名：", this.nameValue, 40, TextField.ANY);
        this.phoneField = new TextField("激活手机号：", this.phoneValue, 11, TextField.PHONENUMBER);
        // The phone field is limited to 11 characters, and its PHONENUMBER constraint is then
        // replaced by UNEDITABLE.
        this.phoneField.setConstraints(TextField.UNEDITABLE);
        this.qqField = new TextField("QQ：", this.qqValue, 30, TextField.PHONENUMBER);
        this.birthdayField = new TextField("生日：", this.birthdayValue, 20, TextField.ANY);
        this.emailField = new TextField("邮箱：", this.emailValue, 40, TextField.EMAILADDR);
        this.profileForm.append(this.nameField);
        this.profileForm.append(this.phoneField);
        this.profileForm.append(this.qqField);
        this.profileForm.append(this.birthdayField);
        this.profileForm.append(this.emailField);
        this.profileForm.addCommand(this.saveCommand);
        this.profileForm.addCommand(this.cancelSearchCommand);
        this.profileForm.setCommandListener(this);
        super.screen.getDisplay().setCurrent(this.profileForm);
    }

    public void refresh() {
        // Refreshable callback. It closes the progress ticker, then shows ContactStore.friendCount
        // in the count dialog when the count is positive or a user-started check is pending.
        // Finally it copies the list into the row snapshot.
        if (this.progressBox.getActive()) {
            this.progressBox.dismiss();
        }
        this.friendCountCache = ContactStore.friendCount;
        if (this.friendCountCache > 0 || this.friendsChanged) {
            this.friendsChanged = false;
            this.dialog.show("提示", new StringBuffer().append("您有").append(this.friendCountCache).append("名好友新开通了Q信！").toString(), "确定", null, this.friendsOpenedId, this);
        }
        refreshItems();
        super.screen.repaintArea();
    }

    public void showCheckFriendsPrompt() {
        // With no login and qTabState not 0, the user is asked to open the feature; otherwise the
        // user is asked to confirm a friend check.
        if (!AppController.loggedIn && qTabState != 0) {
            this.dialog.show("提示", "您尚未开通Q信，立即开通？", "确定", "取消", this.openQPromptId, this);
        } else if (!AppController.loggedIn && qTabState != 0) {
            this.dialog.show("提示", "是否检查好友开通Q信，以便和TA免费畅聊？", "确定", "取消", this.checkFriendsId, this);
        } else {
            this.dialog.show("提示", "是否检查好友开通Q信，以便和TA免费畅聊？", "确定", "取消", this.checkFriendsId, this);
        }
    }

    private void showInvitePrompt() {
        // Offers the invite dialog only when the list holds exactly one friend and that friend's
        // phone equals the fixed number compared here.
        if (this.friends.size() == 1 && ((FriendItem) this.friends.elementAt(0)).phone.equals("13800000000")) {
            this.dialog.show("提示", "您没有Q信好友,点击菜单邀请吧,他(她)在等你呦~", "确定", "取消", this.inviteDialogId, this);
        }
    }

    /**
     * Static accessor giving code outside the instance the invite form's number field; it is null
     * until showInviteSmsForm runs.
     */
    static TextField getNumberField(FriendListScreen friendListScreen) {
        return friendListScreen.numberField;
    }

    /**
     * Same as getNumberField, for the message field.
     */
    static TextField getMessageField(FriendListScreen friendListScreen) {
        return friendListScreen.messageField;
    }
}
