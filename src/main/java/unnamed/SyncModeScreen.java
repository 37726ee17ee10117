/*
 * Shows the sync-action menu, whose buttons depend on Flags.syncMode: mode 0 has a merge button
 * and an overwrite button, and mode 1 has only the merge button plus a tip text. A FIRE key or a
 * tap passes the chosen button through activateButton to onSelectMode. onSelectMode records the
 * action in Flags.syncAction and shows a confirmation popup tagged with one of twelve request
 * codes. When the popup reports back, onItemChanged matches that code and either starts the engine
 * task behind the cache sync screen, calls the login screen's doLogin, or opens the login screen.
 * syncBounds must run before input arrives, since it fills the button list that key handling
 * indexes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SyncModeScreen extends MenuScreen implements ScreenCallback {
    private Button overwriteButton;
    /**
     * Buttons currently listed, in navigation order; syncBounds rebuilds it, and selectedIndex
     * points into it.
     */
    private Vector menuButtons = new Vector();
    private Vector titleLines = new Vector();
    private Vector tipLines = new Vector();
    private PopupPanel dialog = new PopupPanel();
    private int selectedIndex = 0;
    /**
     * Height of the wrapped title block plus top and bottom padding; the buttons and the mode-1
     * tip are placed below barHeight plus this value.
     */
    private int tipsHeight = 0;
    private final int lineSpacing = 3;
    private final int leftPadding = 15;
    private final int topPadding = 15;
    /**
     * Request codes taken from PopupPanel.allocateId, one per action and follow-up: Start codes
     * run an engine task, SavedLogin codes call doLogin, and LoginScreen codes open the login
     * screen.
     */
    private final int overwritePhoneStart = PopupPanel.allocateId();
    private final int overwritePhoneSavedLogin = PopupPanel.allocateId();
    private final int overwritePhoneLoginScreen = PopupPanel.allocateId();
    private final int mergeToServerStart = PopupPanel.allocateId();
    private final int mergeToServerSavedLogin = PopupPanel.allocateId();
    private final int mergeToServerLoginScreen = PopupPanel.allocateId();
    private final int overwriteServerStart = PopupPanel.allocateId();
    private final int overwriteServerSavedLogin = PopupPanel.allocateId();
    private final int overwriteServerLoginScreen = PopupPanel.allocateId();
    private final int mergeToPhoneStart = PopupPanel.allocateId();
    private final int mergeToPhoneSavedLogin = PopupPanel.allocateId();
    private final int mergeToPhoneLoginScreen = PopupPanel.allocateId();
    /**
     * Armed by the pointer-down handler and cleared by any drag or once a pointer-up is handled,
     * so a pointer-up acts only when no drag came in between.
     */
    private boolean pressed = false;
    private Button mergeButton;

    public SyncModeScreen() {
        // The wrap width is the screen width less 30, which is the 15-pixel padding on each side.
        titleLines = GraphicsUtil.wrapText("请选择操作", font,
                screen.getWidth() - 30);
        tipLines = GraphicsUtil
                .wrapText(
                        "温馨提示:\n网络合并手机会将网络所有通讯录下载到手机,只去掉两边重复的通讯录,手机数据不会删除.",
                        font, screen.getWidth() - 30);
        // Example: with a 16-pixel font and a one-line title this is 16 + 0 * 3 + 2 * 15 = 46;
        // each extra title line adds 19.
        tipsHeight = titleLines.size() * font.getHeight()
                + (titleLines.size() - 1) * lineSpacing + 2 * topPadding;
        overwriteButton = new Button(null, 0, this, "手机覆盖网络");
        // The label is chosen from the mode at construction; syncBounds sets it again from the
        // current mode.
        mergeButton = new Button(null, 1, this,
                (0 == Flags.syncMode) ? "手机合并到网络" : "网络合并到手机");
    }

    /**
     * Rebuilds positions and the button list from the current Flags.syncMode each time bounds are
     * synced, so a mode change shows up here, and the selection goes back to the first button.
     */
    protected void syncBounds(boolean state) {
        super.syncBounds(state);
        // In mode 0 merge sits right under the title block and overwrite one item height lower; in
        // mode 1 overwrite gets merge's y but is neither listed nor drawn.
        overwriteButton.setLocation(0, (0 == Flags.syncMode) ? barHeight
                + tipsHeight + Button.itemHeight : barHeight + tipsHeight);
        mergeButton.setLocation(0, barHeight + tipsHeight);
        menuButtons.removeAllElements();
        // Checked marks are reset so that only the first listed button, merge, starts checked.
        if (0 == Flags.syncMode) {
            menuButtons.addElement(mergeButton);
            menuButtons.addElement(overwriteButton);
            ((Button) menuButtons.elementAt(0)).setChecked(true);
            ((Button) menuButtons.elementAt(1)).setChecked(false);
        } else {
            menuButtons.addElement(mergeButton);
            ((Button) menuButtons.elementAt(0)).setChecked(true);
        }
        selectedIndex = 0;
        if (0 == Flags.syncMode) {
            overwriteButton.setText("手机覆盖网络");
            mergeButton.setText("手机合并到网络");
        } else {
            mergeButton.setText("网络合并到手机");
        }
    }

    /**
     * Decides by the popup's stored request code rather than by the requestCode argument, and each
     * branch clears the popup before its follow-up.
     */
    public void onItemChanged(Object sender, int requestCode) {
        // Popups shown when the engine has a session lead to a task screen plus one of its start
        // calls. Popups shown while it needs a login either start a network sync or switch to the
        // login screen.
        if (dialog.getRequestCode() == overwritePhoneStart) {
            dialog.clear();
            // The status text is set before the screen switch and the engine start, so the cache
            // sync screen already carries it when shown.
            AppController.getInstance().getCacheSyncScreen().setStatusText("登录成功,正在初始化");
            AppController.getInstance().canvas.setScreen(AppController
                    .getInstance().getCacheSyncScreen(), true);
            AppController.getInstance().getEngine().startOverwritePhone();
        }
        if (dialog.getRequestCode() == overwritePhoneSavedLogin) {
            dialog.clear();
            // Flags.syncAction was set by onSelectMode before this popup appeared, and it still
            // names the requested action when doLogin runs.
            AppController.getInstance().getLoginScreen().doLogin();
        }
        if (dialog.getRequestCode() == overwritePhoneLoginScreen) {
            dialog.clear();
            AppController.getInstance().canvas.setScreen(AppController
                    .getInstance().getLoginScreen(), true);
        }
        if (dialog.getRequestCode() == mergeToServerStart) {
            dialog.clear();
            AppController.getInstance().getCacheSyncScreen().setStatusText("登录成功,正在初始化");
            AppController.getInstance().canvas.setScreen(AppController
                    .getInstance().getCacheSyncScreen(), true);
            AppController.getInstance().getEngine().startMergeToServer();
        }
        if (dialog.getRequestCode() == mergeToServerSavedLogin) {
            dialog.clear();
            AppController.getInstance().getLoginScreen().doLogin();
        }
        if (dialog.getRequestCode() == mergeToServerLoginScreen) {
            dialog.clear();
            AppController.getInstance().canvas.setScreen(AppController
                    .getInstance().getLoginScreen(), true);
        }
        if (dialog.getRequestCode() == overwriteServerStart) {
            dialog.clear();
            AppController.getInstance().getCacheSyncScreen().setStatusText("登录成功,正在初始化");
            AppController.getInstance().canvas.setScreen(AppController
                    .getInstance().getCacheSyncScreen(), true);
            AppController.getInstance().getEngine().startOverwriteServer();
        }
        if (dialog.getRequestCode() == overwriteServerSavedLogin) {
            dialog.clear();
            AppController.getInstance().getLoginScreen().doLogin();
        }
        if (dialog.getRequestCode() == overwriteServerLoginScreen) {
            dialog.clear();
            AppController.getInstance().canvas.setScreen(AppController
                    .getInstance().getLoginScreen(), true);
        }
        if (dialog.getRequestCode() == mergeToPhoneStart) {
            dialog.clear();
            AppController.getInstance().getCacheSyncScreen().setStatusText("登录成功,正在初始化");
            AppController.getInstance().canvas.setScreen(AppController
                    .getInstance().getCacheSyncScreen(), true);
            AppController.getInstance().getEngine().startMergeToPhone();
        }
        if (dialog.getRequestCode() == mergeToPhoneSavedLogin) {
            dialog.clear();
            AppController.getInstance().getLoginScreen().doLogin();
        }
        if (dialog.getRequestCode() == mergeToPhoneLoginScreen) {
            dialog.clear();
            AppController.getInstance().canvas.setScreen(AppController
                    .getInstance().getLoginScreen(), true);
        }
    }

    public void onSelect(Object sender) {
        // Clears the popup with no follow-up, leaving Flags.syncAction as onSelectMode set it.
        dialog.clear();
    }

    public void onAction(Object sender) {
    }

    public void onEvent(int eventType, Vector data) {
    }

    public void onFailure(int errorCode, String message) {
    }

    /**
     * Background, tabs, title, buttons and tip are painted first, and the popup and soft keys last
     * so they cover the menu.
     */
    protected void paintContent(Graphics g) {
        g.setColor(16119800);
        g.fillRect(0, 0, width, height);
        setMode(5);
        drawTabs(g);
        g.setColor(6118749);
        // Title line i is drawn at y = barHeight + 15 + i * (font height + 3).
        for (int i = 0; i < titleLines.size(); i++) {
            char[] lineChars = (char[]) titleLines.elementAt(i);
            FontDrawing.drawChars(lineChars, 0, lineChars.length, leftPadding,
                    barHeight + topPadding + i
                            * (font.getHeight() + lineSpacing), 20,
                    g);
        }
        for (int i = 0; i < menuButtons.size(); i++) {
            ((Button) menuButtons.elementAt(i)).paint(g);
        }
        g.setColor(5800854);
        // The mode-1 tip starts under the single merge button: with a 16-pixel font, line i sits
        // at barHeight + tipsHeight + Button.itemHeight + i * 19 + 8.
        if (1 == Flags.syncMode) {
            for (int i = 0; i < tipLines.size(); i++) {
                char[] lineChars = (char[]) tipLines.elementAt(i);
                FontDrawing.drawChars(lineChars, 0, lineChars.length,
                        leftPadding, barHeight + tipsHeight
                                + Button.itemHeight + i
                                * (font.getHeight() + lineSpacing) + lineSpacing
                                + 5, 20, g);
            }
        }
        // While the popup is up, the soft keys show its button labels; otherwise only the right
        // key, back, is labelled.
        if (dialog.isVisible()) {
            dialog
                    .paint(height - barHeight, g);
            drawSoftKeys(dialog.getLeftButtonText(), dialog
                    .getRightButtonText(), g);
        } else {
            drawSoftKeys(null, "返回", g);
        }
    }

    /**
     * Key presses are ignored because onKeyPressed is empty, so keys act on release. The method
     * named onPointerReleased handles pointer-down, and onPointerPressed handles pointer-up.
     * Always returns false.
     */
    public boolean handleEvent(InputEvent event) {
        int eventType = event.getEventType();
        int keyCode = event.wParam;
        int gameAction = screen.getGameAction(keyCode);
        switch (eventType) {
            case InputEvent.KEY_PRESSED:
                onKeyPressed(keyCode, gameAction);
                break;
            case InputEvent.KEY_RELEASED:
                handleKey(keyCode, gameAction);
                break;
            case InputEvent.POINTER_PRESSED:
                onPointerReleased(event.wParam, event.lParam);
                break;
            case InputEvent.POINTER_DRAGGED:
                onPointerDragged(event.wParam, event.lParam);
                break;
            case InputEvent.POINTER_RELEASED:
                onPointerPressed(event.wParam, event.lParam);
                break;
        }
        return false;
    }

    public void onKeyPressed(int keyCode, int gameAction) {
    }

    private void handleKey(int keyCode, int gameAction) {
        // While the popup is visible every key goes to it, and the menu's checked marks are left
        // alone.
        if (dialog.isVisible())
            dialog.handleKey(keyCode);
        else {
            // The OK key does nothing here beyond the re-marking below.
            if (!screen.isOkKey(keyCode)) {
                if (screen.isBackKey(keyCode))
                    screen.setScreen(AppController
                            .getInstance().getSyncHome(), true);
                else if (gameAction == Canvas.UP) {
                    // Up and down move only in mode 0, keeping selectedIndex within 0 and 1 for
                    // its two buttons; in mode 1 it stays 0.
                    if (selectedIndex > 0 && 0 == Flags.syncMode) {
                        selectedIndex--;
                    }
                    System.out.println("buttonIndex" + selectedIndex);
                } else if (gameAction == Canvas.DOWN) {
                    if (selectedIndex < 1 && 0 == Flags.syncMode) {
                        selectedIndex++;
                    }
                    System.out.println("buttonIndex" + selectedIndex);
                } else if (gameAction == Canvas.LEFT) {
                    // Same tab switch rule as the pointer handler. The chat manager opens only in
                    // one of these three states, otherwise the Q信 enable screen does.
                    if (AppController.loggedIn
                            || FriendListScreen.qTabState == 0
                            || ProfileCardScreen.state == 1) {
                        RmsStorage.addCountAndTime("switchQTab", 1, System
                                .currentTimeMillis());
                        screen.setScreen(AppController
                                .getInstance().getChatManager(), true);
                    } else
                        screen.setScreen(AppController
                                .getInstance().getQqEnableScreen(), false);
                } else if (gameAction == Canvas.RIGHT)
                    screen.setScreen(AppController
                            .getInstance().getFriendListScreen(), false);
                else if (gameAction == Canvas.FIRE)
                    activateButton((Button) menuButtons.elementAt(selectedIndex));
            }
            // After each key outside the popup, the checked mark is set on exactly the button at
            // selectedIndex, including after keys that switched screen.
            for (int i = 0; i < menuButtons.size(); i++) {
                ((Button) menuButtons.elementAt(i)).setChecked(false);
            }
            ((Button) menuButtons.elementAt(selectedIndex)).setChecked(true);
        }
    }

    /**
     * Handles pointer-down. With the popup visible it only arms pressed. A touch between the top
     * of the first button and the bottom of the last checks the touched button and unchecks the
     * rest, but selectedIndex is not changed.
     */
    protected boolean onPointerReleased(int x, int y) {
        pressed = true;
        if (dialog.isVisible())
            return true;
        if (y >= ((Button) menuButtons.elementAt(0)).getBounds().y
                && y <= ((Button) menuButtons.lastElement()).getBounds().y
                        + ((Button) menuButtons.lastElement()).getBounds().height) {
            for (int i = 0; i < menuButtons.size(); i++) {
                Button currentButton = (Button) menuButtons.elementAt(i);
                currentButton.setChecked(false);
                if (currentButton.getBounds().contains(x, y)) {
                    currentButton.setChecked(true);
                }
            }
            return false;
        }
        return true;
    }

    protected boolean onPointerDragged(int x, int y) {
        pressed = false;
        return false;
    }

    /**
     * Handles pointer-up and acts only if a pointer-down armed pressed with no drag since. Checks
     * run in order: popup soft areas, the right soft area as back, the first and second thirds of
     * the tab bar, then the buttons.
     */
    protected boolean onPointerPressed(int x, int y) {
        if (!pressed)
            return true;
        if (dialog.isVisible()) {
            if (isInLeftArea(x, y))
                dialog.handleKey(MainCanvas.confirmKeyCodes[0]);
            else if (isInRightArea(x, y))
                dialog.handleKey(MainCanvas.cancelKeyCodes[0]);
        } else if (isInRightArea(x, y))
            screen.setScreen(AppController
                    .getInstance().getSyncHome(), true);
        else if (isInside(x, y, 0, 0, width / 3, barHeight))
            screen.setScreen(AppController
                    .getInstance().getFriendListScreen(), false);
        else if (isInside(x, y, width / 3, 0, width / 3, barHeight)) {
            if (AppController.loggedIn
                    || FriendListScreen.qTabState == 0
                    || ProfileCardScreen.state == 1) {
                RmsStorage.addCountAndTime("switchQTab", 1, System
                        .currentTimeMillis());
                screen.setScreen(AppController
                        .getInstance().getChatManager(), true);
            } else
                screen.setScreen(AppController
                        .getInstance().getQqEnableScreen(), false);
        } else {
            // A button whose bounds contain the point is activated even if it was not the one
            // checked on pointer-down.
            for (int i = 0; i < menuButtons.size(); i++) {
                Button currentButton = (Button) menuButtons.elementAt(i);
                if (currentButton.getBounds().contains(x, y)) {
                    activateButton(currentButton);
                }
            }
        }
        // Disarms, so a further pointer-up without a new pointer-down is ignored.
        pressed = false;
        return false;
    }

    /**
     * Goes through the button's owner callback instead of calling onSelectMode directly; a button
     * without an owner does nothing.
     */
    private void activateButton(Button button) {
        ScreenCallback callback = button.getOwner();
        if (callback != null)
            callback.onSelectMode(button.getIndex());
    }

    /**
     * buttonId is 0 for the overwrite button, 1 for the merge button. The first call per launch
     * runs the task queue and bumps Flags.launchCount, so it runs only once.
     */
    public void onSelectMode(int buttonId) {
        if (Flags.launchCount == 0) {
            // The task queue's run is called on this thread, before any popup is shown.
            AppController.getInstance()
                    .getEngine().getTaskQueue().run();
            Flags.launchCount++;
        }
        switch (buttonId) {
            case 0:
                // While the engine needs a login, the requested action is recorded in
                // Flags.syncAction (overwrite 2 or 4, merge 1 or 3 by mode). Flag 196609 then
                // chooses which request code, and so which follow-up, the confirmation carries.
                if (AppController.getInstance().getEngine()
                        .needsLogin()) {
                    // Overwrite is recorded as 2 in mode 0 and 4 in mode 1, the same values the
                    // session path below stores.
                    if (0 == Flags.syncMode) {
                        Flags.syncAction = 2;
                    } else if (1 == Flags.syncMode) {
                        Flags.syncAction = 4;
                    }
                    // Each branch here returns before the break, so these dialogs never fall
                    // through to the session path below.
                    if (RmsStorage.loadBoolean(196609)) {
                        // With the flag set, mode 1 gets the clear-and-download popup tagged
                        // overwritePhoneSavedLogin, and mode 0 gets the overwrite-network popup
                        // tagged overwriteServerSavedLogin.
                        if (0 != Flags.syncMode) {
                            if (!dialog.isVisible())
                                dialog
                                        .show(
                                                "提示",
                                                "进行该操作会先将本地联系人清空，再下载网络联系人，请慎重选择，建议采用网络合并到本地选项。",
                                                "确定", "取消",
                                                overwritePhoneSavedLogin, this);
                            return;
                        } else if (0 == Flags.syncMode) {
                            if (!dialog.isVisible())
                                dialog.show("提示", "确定要执行\"手机覆盖网络\"操作?", "确定",
                                        "取消", overwriteServerSavedLogin, this);
                            return;
                        }
                        // Reached only when syncMode is neither 0 nor 1, and then no popup
                        // appears.
                        return;
                    } else if (1 == Flags.syncMode) {
                        if (!dialog.isVisible())
                            dialog
                                    .show(
                                            "提示",
                                            "进行该操作会先将本地联系人清空，再下载网络联系人，请慎重选择，建议采用网络合并到本地选项。",
                                            "确定", "取消", overwritePhoneLoginScreen, this);
                        return;
                    } else if (buttonId == 0 && 0 == Flags.syncMode) {
                        // Unlike the guarded calls, this shows the popup even if one is visible.
                        // Trace: mode 0, login needed, flag unset gives syncAction 2, then this
                        // popup with overwriteServerLoginScreen, and confirming opens the login
                        // screen.
                        dialog.show("提示", "确定要执行\"手机覆盖网络\"操作?", "确定", "取消",
                                overwriteServerLoginScreen, this);
                        return;
                    }
                } else {
                    // Session path. The dialog's request code leads to the matching engine start
                    // call once the user confirms.
                    if (0 == Flags.syncMode) {
                        if (!dialog.isVisible())
                            dialog.show("提示", "确定要执行\"手机覆盖网络\"操作?", "确定",
                                    "取消", overwriteServerStart, this);
                        // Recorded whether or not a popup was already visible.
                        Flags.syncAction = 2;
                    } else if (1 == Flags.syncMode) {
                        if (!dialog.isVisible())
                            dialog
                                    .show(
                                            "提示",
                                            "进行该操作会先将本地联系人清空，再下载网络联系人，请慎重选择，建议采用网络合并到本地选项。",
                                            "确定", "取消", overwritePhoneStart, this);
                        Flags.syncAction = 4;
                    }
                }
                break;
            case 1:
                if (AppController.getInstance().getEngine()
                        .needsLogin()) {
                    if (0 == Flags.syncMode) {
                        // Merge is recorded as 1 in mode 0 and 3 in mode 1.
                        Flags.syncAction = 1;
                    } else if (1 == Flags.syncMode) {
                        Flags.syncAction = 3;
                    }
                    // Trace: mode 1, login needed, flag set gives syncAction 3, then the
                    // merge-to-phone popup with mergeToPhoneSavedLogin, and confirming calls
                    // doLogin.
                    if (RmsStorage.loadBoolean(196609)) {
                        if (0 == Flags.syncMode) {
                            if (!dialog.isVisible())
                                dialog.show("提示", "确定要执行\"手机合并到网络\"操作?", "确定",
                                        "取消", mergeToServerSavedLogin, this);
                            return;
                        } else if (0 != Flags.syncMode) {
                            dialog.show("提示", "确定要执行\"网络合并到手机\"操作?", "确定",
                                    "取消", mergeToPhoneSavedLogin, this);
                            return;
                        }
                        // As in the overwrite case, only a mode other than 0 or 1 ends here.
                        return;
                    } else if (0 == Flags.syncMode) {
                        if (!dialog.isVisible())
                            dialog.show("提示", "确定要执行\"手机合并到网络\"操作?", "确定",
                                    "取消", mergeToServerLoginScreen, this);
                        return;
                    } else if (buttonId == 1 && 1 == Flags.syncMode) {
                        dialog.show("提示", "确定要执行\"网络合并到手机\"操作?", "确定", "取消",
                                mergeToPhoneLoginScreen, this);
                        return;
                    }
                } else {
                    if (0 == Flags.syncMode) {
                        if (!dialog.isVisible())
                            dialog.show("提示", "确定要执行\"手机合并到网络\"操作?", "确定",
                                    "取消", mergeToServerStart, this);
                        Flags.syncAction = 1;
                    } else if (1 == Flags.syncMode) {
                        // In mode 1 this popup is shown without checking whether one is already
                        // visible.
                        dialog.show("提示", "确定要执行\"网络合并到手机\"操作?", "确定", "取消",
                                mergeToPhoneStart, this);
                        Flags.syncAction = 3;
                    }
                }
                break;
        }
    }
}
