/*
 * Shows the progress screen while the sync engine logs in and uploads or downloads contacts, and
 * turns the engine's callbacks into status text, an animated row of six cells and popups. The
 * engine calls onEvent, onResult and onFailure: onResult updates a percentage guarded by lock,
 * while onEvent and onFailure open the shared PopupPanel tagged with a request id. The user's
 * answer returns through onItemChanged for the confirm button or onSelect for the other button,
 * and both branch on that id to switch screens, stop the engine job or start a merge. startTimer
 * runs CellAnimationTask every 200 ms to move the highlighted cell, and onTransferFinished and
 * onFailure stop it. Flags.currentOp picks the icon, the finished text and the cancel message.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 手机通讯录和网络通讯录合并,上传,下载的进度页面
 */
public class CacheSyncScreen extends MenuScreen implements ResponseListener {

    /**
     * The single popup this screen uses for every prompt. Only one question can be open at a time,
     * and a new show replaces whatever the popup was holding.
     */
    private PopupPanel dialog = new PopupPanel();

    /**
     * Each popup is opened with one of these ids. onItemChanged and onSelect compare
     * dialog.getRequestCode() against them to decide what the answer does, so every id needs a
     * branch there to have any effect.
     */
    private int qqPwdErrorAction = PopupPanel.allocateId();
    private int commPwdErrorAction = PopupPanel.allocateId();

    private int netErrorAction = PopupPanel.allocateId();
    private int confirmAction = PopupPanel.allocateId();

    private int overwriteServerDoneAction = PopupPanel.allocateId();
    private int overwritePhoneDoneAction = PopupPanel.allocateId();
    private int mergeToServerDoneAction = PopupPanel.allocateId();
    private int mergeToPhoneDoneAction = PopupPanel.allocateId();

    private int loginSuccessAction = PopupPanel.allocateId();
    private int cancelSyncAction = PopupPanel.allocateId();

    private int loginFailAction = PopupPanel.allocateId();

    private int overwriteServerPromptAction = PopupPanel.allocateId();
    private int overwritePhonePromptAction = PopupPanel.allocateId();

    private Image uploadIcon = Flags.getUploadIcon();
    private Image downloadIcon = Flags.getDownloadIcon();

    /**
     * Text drawn next to the icon by paintContent. progress keeps the highest percentage reported
     * since the last reset, so the shown value never goes down during a transfer.
     */
    private String statusText = "";
    private int progress = 0;

    /**
     * Pixel sizes of the animated squares and of the spacing around the icon. Six cells with five
     * gaps span 6*7 + 5*7 = 77 pixels.
     */
    private int cellWidth = 7;
    private int cellGap = 7;
    private int iconGap = 10;

    /**
     * Index from 0 to 5 of the highlighted cell. CellAnimationTask writes it from the timer
     * thread, and drawCells reads it while painting.
     */
    private int currentCell = 0;
    /**
     * Null whenever no animation is running. startTimer and stopTimer keep at most one Timer
     * alive.
     */
    private Timer timer;

    /**
     * Guards progress and the status text written by onResult and onTransferFinished, because
     * those callbacks can overlap.
     */
    private Object lock = new Object();

    /**
     * Set when a touch starts and cleared by a drag, so that only a tap without movement acts on
     * release.
     */
    private boolean touchActive = false;

    /**
     * Every layout pass moves the animation back to the first cell and restarts the timer.
     */
    protected void syncBounds(boolean clear) {
        currentCell = 0;
        startTimer();
    }

    protected void onStateChanged(boolean paused) {

    }

    /**
     * Builds the popup text for a finished transfer or a count prompt. For finished transfers
     * (1100 to 1103) it also restarts the traffic totals and records a LogEntry in the log screen,
     * so calling it twice logs the transfer twice. args holds the counts as numeric Strings. The indexes used
     * here must match what the engine sends for each event, or parseInt or elementAt will throw.
     * An unlisted result returns an empty string.
     */
    private String buildResultText(int result, Vector args) {
        StringBuffer sb = new StringBuffer();
        // traffic of both directions, in KB
        long trafficKb = (RmsStorage.loadLong(131074) + RmsStorage.loadLong(131073)) / 1024L;
        LogEntry entry = new LogEntry();
        switch (result) {
            case 1100:
                entry.type = 4;
                entry.timestamp = AppUtil.nowMillis();
                entry.traffic = trafficKb;
                entry.count = 0;
                entry.downloaded = Integer.parseInt((String) args.elementAt(1));
                entry.failed = Integer.parseInt((String) args.elementAt(2));
                entry.deleted = Integer.parseInt((String) args.elementAt(0));
                // The reset happens after trafficKb has been captured, so the popup text below
                // still shows the consumed amount.
                entry.resetTrafficTotals();
                AppController.getInstance().getLogScreen().addEntry(entry);
                sb.append("总计:删除");
                sb.append(args.elementAt(0));
                sb.append("条  ");
                sb.append("下载:");
                sb.append(args.elementAt(1));
                sb.append("条");
                sb.append("\n消耗流量:");
                sb.append(trafficKb);
                sb.append("KB");
                // The failure note appears only when the failed count is not the string "0".
                if (!args.elementAt(2).equals("0")) {
                    sb.append("\n保存失败");
                    sb.append(args.elementAt(2));
                    sb.append("条,");
                    sb.append("部分数据同步失败,可能您手机的内存已满或联系人姓名过长.");
                }
                break;
            case 1101:
                entry.type = 3;
                entry.timestamp = AppUtil.nowMillis();
                entry.traffic = trafficKb;
                entry.count = 0;
                entry.downloaded = Integer.parseInt((String) args.elementAt(0));
                entry.failed = 0;
                entry.failed = Integer.parseInt((String) args.elementAt(1));
                entry.resetTrafficTotals();
                AppController.getInstance().getLogScreen().addEntry(entry);
                sb.append("总计:下载");
                sb.append(args.elementAt(0));
                sb.append("条");
                sb.append("\n消耗流量:");
                sb.append(trafficKb);
                sb.append("KB");
                if (!args.elementAt(1).equals("0")) {
                    sb.append("\n保存失败");
                    sb.append(args.elementAt(1));
                    sb.append("条,");
                    sb.append("部分数据同步失败,可能您手机的内存已满或联系人姓名过长.");
                }
                break;
            case 1102:
                entry.type = 2;
                entry.timestamp = AppUtil.nowMillis();
                entry.traffic = trafficKb;
                entry.count = Integer.parseInt((String) args.elementAt(0));
                entry.downloaded = 0;
                entry.failed = 0;
                entry.resetTrafficTotals();
                AppController.getInstance().getLogScreen().addEntry(entry);
                sb.append("总计:上传");
                sb.append(args.elementAt(0));
                sb.append("条");
                sb.append("\n消耗流量:");
                sb.append(trafficKb);
                sb.append("KB");
                break;
            case 1103:
                entry.type = 1;
                entry.timestamp = AppUtil.nowMillis();
                entry.traffic = trafficKb;
                entry.count = Integer.parseInt((String) args.elementAt(0));
                entry.downloaded = 0;
                entry.failed = 0;
                entry.resetTrafficTotals();
                AppController.getInstance().getLogScreen().addEntry(entry);
                sb.append("总计:上传");
                sb.append(args.elementAt(0));
                sb.append("条");
                sb.append("\n消耗流量:");
                sb.append(trafficKb);
                sb.append("KB");
                break;
            // The two count prompts only build text. They write no log entry and do not touch the
            // traffic totals.
            case 1107:
                sb.append("您的网络通讯录数量为");
                sb.append(args.elementAt(0));
                sb.append("条,");
                sb.append("比手机通讯录少");
                sb.append(args.elementAt(1));
                sb.append("条,确定覆盖?");
                break;
            case 1106:
                sb.append("您的手机通讯录数量为");
                sb.append(args.elementAt(0));
                sb.append("条,比网络通讯录少");
                sb.append(args.elementAt(1));
                sb.append("条,确定覆盖?");
                break;
        }
        return sb.toString();
    }

    /**
     * Called by the engine for login and transfer milestones. Most cases only open a popup whose
     * id decides what the answer does later. The finished-transfer cases also stop the animation
     * and set the finished text first.
     */
    public void onEvent(int event, Vector args) {
        switch (event) {
            case 10:
                dialog.show("登录失效", "对不起,您的登录已失效,请重新登录", "确定",
                        null, confirmAction, this);
                break;
            case 1003:
                dialog.show("网络错误", "对不起,网络出错了,请稍后重试", "确定",
                        null, netErrorAction, this);
                break;
            // A captcha was requested. Any open popup is closed first, and login is bound to the
            // verify code form before the new image is handed over.
            case 1005:
                if (dialog.isVisible()) {
                    dialog.clear();
                }
                AppController.getInstance().engine.bindLogin(
                        AppController.getInstance().getVerifyCodeForm());
                AppController.getInstance().getVerifyCodeForm().showVerifyCodeForm();
                AppController.getInstance().getVerifyCodeForm().setImage(
                        (Image) args.elementAt(0));
                break;
            case 1006:
                AppController.getInstance().getVerifyCodeForm().showVerifyCodeForm();
                AppController.getInstance().getVerifyCodeForm().setLabel(
                        "验证码错误,请重新输入");
                break;
            case 1011:
                if (dialog.isVisible()) {
                    dialog.clear();
                }
                getScreenLauncher().setScreen(
                        AppController.getInstance().getQqPasswordScreen(), true);
                break;
            case 1008:
                dialog.show("QQ密码错误", "QQ帐号或密码错误,请输入正确的QQ帐号密码", "确定",
                        null, qqPwdErrorAction, this);
                break;

            case 1009:
                dialog.show("通讯录密码错误",
                        "密码错误,请重新输入!如果您忘记了通讯录密码,请使用电脑登录aq.qq.com找回密码!",
                        "确定", "", commPwdErrorAction, this);
                break;

            // onTransferFinished also stops the animation timer. With currentOp 0 it leaves the
            // status text unchanged.
            case 1004:
                onTransferFinished();
                dialog.show("登录成功", "已登录成功,按确定返回首页", "确定", null,
                        loginSuccessAction, this);
                break;

            case 1002:
                dialog.show("提示", "对不起,登录失败,请重试",
                        "确定", null, loginFailAction, this);
                break;

            case 1100:
                onTransferFinished();
                dialog.show("下载已完成", buildResultText(event, args),
                        "查看日志", "返回", overwritePhoneDoneAction,
                        this);
                break;

            case 1101:
                onTransferFinished();
                dialog.show("下载已完成", buildResultText(event, args),
                        "查看日志", "返回", mergeToPhoneDoneAction,
                        this);
                break;
            case 1102:
                onTransferFinished();
                dialog.show("上传已完成", buildResultText(event, args),
                        "查看日志", "返回", overwriteServerDoneAction,
                        this);
                break;
            case 1103:
                onTransferFinished();
                dialog.show("上传已完成", buildResultText(event, args),
                        "查看日志", "返回", mergeToServerDoneAction,
                        this);
                break;
            // 1104 has no case in buildResultText, so this popup opens with an empty message. Its
            // confirm answer goes back to the sync home.
            case 1104:
                onTransferFinished();
                dialog.show("合并成功", buildResultText(event, args),
                        "查看日志", "返回", confirmAction,
                        this);
                break;
            // Yes/no prompt. "是" reaches onItemChanged, where the engine is told to overwrite. "否"
            // reaches onSelect, where a merge in the matching direction starts instead.
            case 1106:
                dialog.show("提示", buildResultText(event, args),
                        " 是 ", " 否 ", overwriteServerPromptAction,
                        this);
                break;

            case 1107:
                dialog.show("提示", buildResultText(event, args),
                        " 是 ", " 否 ", overwritePhonePromptAction,
                        this);
                break;
        }
        // Every event, including an unlisted one, wakes the paint runner, blocks the calling
        // thread for about 100 ms, then asks for a repaint.
        this.getScreenLauncher().wakeUpRunner();
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        getScreenLauncher().repaint();
    }

    /**
     * Network failures stop the animation before any popup is shown, so the cells freeze while the
     * error is displayed.
     */
    public void onFailure(int code, String message) {
        stopTimer();
        switch (code) {
            case 2001:
                dialog.show("网络错误", "对不起,网络超时,请检查网络后再试", "确定", null,
                        confirmAction, this);
                break;

            case 2002:
                dialog.show("网络错误", "对不起,网络连接异常,请检查网络后再试", "确定", null,
                        confirmAction, this);
                break;
            case 2003:
                // Shows the timeout on the QQ password screen's own popup when that screen is
                // current. If the current screen is another type, the cast throws, and this screen
                // is brought back to show the message itself.
                try {
                    QqPasswordScreen current = ((QqPasswordScreen) getScreenLauncher()
                            .getScreen());
                    current.getPopup().show("网络错误", "对不起,任务超时,请重新开始", "确定", null,
                            confirmAction, current);
                } catch (Exception e) {
                    getScreenLauncher().setScreen(this, true);
                    dialog.show("网络错误", "对不起,任务超时,请重新开始", "确定", null,
                            confirmAction, this);
                }
                break;
        }
        this.getScreenLauncher().wakeUpRunner();
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        getScreenLauncher().repaint();
    }

    /**
     * Progress callback from the engine. Element 0 of args must be an Integer for every event,
     * even those that ignore it, or the cast throws.
     */
    public void onResult(int event, Vector args) {
        int percent = ((Integer) args.elementAt(0)).intValue();
        // Values above 100 are capped at 100, so a report of 130 shows "100%".
        percent = percent > 100 ? 100 : percent;
        switch (event) {
            case 3001:
                setStatusText("登录成功,正在初始化");
                break;
            case 3002:
                synchronized (lock) {
                    // A negative percent starts a new count. Worked example: with progress at 40,
                    // a report of 30 keeps 40, a report of 55 sets 55, and a report of -1 resets
                    // to 0 and leaves it there because 0 < -1 is false.
                    if (percent < 0) {
                        resetProgress();
                    }
                    if (progress < percent) {
                        progress = percent;
                    }
                    setStatusText("上传中,已完成"
                            + progress + "%");
                    break;
                }

            case 3003:
                synchronized (lock) {
                    if (percent < 0) {
                        resetProgress();
                    }
                    if (progress < percent) {
                        progress = percent;
                    }
                    setStatusText("下载中,已完成"
                            + progress + "%");
                    break;
                }
            // 3001 and 3004 only replace the text. The percentage stays as it was for the next
            // upload or download report.
            case 3004:
                setStatusText("正在校验...");
                break;
        }
        this.getScreenLauncher().wakeUpRunner();
    }

    /**
     * Draws six squares in one row below the status text, 2 font heights plus a gap under the
     * vertical centre. All six are filled in one colour, then the current cell is painted over in
     * a second colour.
     */
    private void drawCells(final int left, Graphics graphics) {
        graphics.setColor(6118749);
        for (int i = 0; i < 6; i++) {
            graphics.fillRect(left + (i * (cellWidth + cellGap)), getScreenLauncher()
                    .getHeight()
                    / 2 + 2 * font.getHeight() + cellGap, cellWidth,
                    cellWidth);
        }
        graphics.setColor(5800854);
        graphics.fillRect(left + (currentCell* (cellWidth + cellGap)), getScreenLauncher().getHeight()
                / 2 + 2 * font.getHeight() + cellGap, cellWidth,
                cellWidth);
    }

    /**
     * Repaints the whole screen on a white background, then the status line, the cells, the tab
     * bar and either the popup or a lone cancel soft key.
     */
    protected void paintContent(Graphics graphics) {

        //draw background
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, getScreenLauncher().getWidth(), getScreenLauncher()
                .getHeight());
        graphics.setColor(0);

        // draw text and icon

        int leftIconMargin = (getScreenLauncher().getWidth() - statusText.length()
                * UiMetrics.sampleCharWidth
                - downloadIcon.getWidth() - iconGap) / 2 + 15;

        // Modes 3 and 4 are the download modes, and 1 and 2 are the upload modes, matching
        // onTransferFinished. The text is always offset by the download icon's width and
        // vertically centered on that icon's height, so both icons are assumed to be the same
        // size. Mode 0 shows text only.
        if (Flags.currentOp == 3
                || Flags.currentOp == 4) {
            graphics.drawImage(downloadIcon, leftIconMargin, getScreenLauncher()
                    .getHeight()
                    / 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(statusText, leftIconMargin
                    + downloadIcon.getWidth() + iconGap, getScreenLauncher()
                    .getHeight()
                    / 2
                    + (downloadIcon.getHeight() - font.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);

        } else if (Flags.currentOp == 1
                || Flags.currentOp == 2) {
            graphics.drawImage(uploadIcon, leftIconMargin, getScreenLauncher()
                    .getHeight()
                    / 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(statusText, leftIconMargin
                    + downloadIcon.getWidth() + iconGap, getScreenLauncher()
                    .getHeight()
                    / 2
                    + (downloadIcon.getHeight() - font.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        } else if (Flags.currentOp == 0) {
            // Login mode has no icon. Its text is centred horizontally with its top on the
            // screen's middle line.
            graphics.drawString(statusText, getScreenLauncher().getWidth() / 2,
                    getScreenLauncher().getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        }
        // draw cells
        int left = (getScreenLauncher().getWidth() - 6 * cellWidth - 5 * cellGap) / 2;
        drawCells(left, graphics);

        // draw bottom buttons
        setMode(5);
        drawTabs(graphics);
        // The popup is drawn above the bottom bar, and its own button labels replace the soft keys
        // while it is open.
        if (dialog.isVisible()) {
            dialog.paint(height - MenuScreen.barHeight, graphics);
            drawSoftKeys(dialog.getLeftButtonText(), dialog.getRightButtonText(), graphics);
        } else {
            drawSoftKeys(null, "取消", graphics);
        }
    }

    /**
     * Only stores the text. It appears on the next repaint, which callers trigger by waking the
     * runner.
     */
    public void setStatusText(final String text) {
        statusText = text;
    }

    /**
     * Always returns false.
     */
    public boolean handleEvent(InputEvent event) {
        // Key presses are passed to onKeyDown, which does nothing, so keys act on release through
        // confirmCancel. POINTER_PRESSED is routed to onPointerReleased and POINTER_RELEASED to
        // onPointerPressed, so touchActive is armed on the press event and checked on the release
        // event.
        int type = event.getEventType();
        int key = event.wParam;
        int gameAction = getScreenLauncher().getGameAction(key);
        switch (type) {
            case InputEvent.KEY_PRESSED:
                onKeyDown(key, gameAction);
                break;
            case InputEvent.KEY_RELEASED:
                confirmCancel(key, gameAction);
                break;
            case InputEvent.POINTER_PRESSED:
                this.onPointerReleased(event.wParam, event.lParam);
                break;
            case InputEvent.POINTER_DRAGGED:
                this.onPointerDragged(event.wParam, event.lParam);
                break;
            case InputEvent.POINTER_RELEASED:
                this.onPointerPressed(event.wParam, event.lParam);
                break;
        }
        return false;
    }

    /**
     * Left empty, so nothing happens when a key goes down.
     */
    public void onKeyDown(int key, int gameAction) {
    }

    /**
     * A key first goes to an open popup. Otherwise only the back key asks for confirmation, with a
     * message that depends on the sync mode. An unknown mode shows an empty message, which is
     * still answered through cancelSyncAction.
     */
    private void confirmCancel(int key, int gameAction) {
        if (dialog.isVisible()) {
            dialog.handleKey(key);
        } else {
            // Keys other than back are ignored while no popup is open. The sync keeps running
            // until the user answers "是".
            if (getScreenLauncher().isBackKey(key)) {
                String message = "";
                switch (Flags.currentOp) {
                    case 0:
                        message = "是否取消登录?";
                        break;
                    case 1:
                        message = "是否取消合并到服务器的操作?";
                        break;
                    case 2:
                        message = "是否取消覆盖到服务器的操作?";
                        break;
                    case 3:
                        message = "是否取消合并到手机的操作?";
                        break;
                    case 4:
                        message = "此时取消手机通讯录可能已删除且无法恢复,是否确认取消?";
                        break;
                    default:
                        break;
                }
                dialog.show("提示", message,
                        " 是 ", " 否 ", cancelSyncAction, this);
            }
        }
    }

    /**
     * Runs on the press event and arms the tap.
     */
    protected boolean onPointerReleased(int x, int y) {
        touchActive = true;
        return false;
    }

    /**
     * Any drag cancels the pending tap, so a swipe ends without effect.
     */
    protected boolean onPointerDragged(int x, int y) {
        touchActive = false;
        return false;
    }

    /**
     * Runs on the release event. It returns true only when the tap was not armed, and in every
     * other path it disarms touchActive.
     */
    protected boolean onPointerPressed(int x, int y) {
        if (!touchActive) {
            return true;
        }
        // A tap on a soft-key area is turned into the first confirm or cancel key code, so the
        // popup handles touch and keys the same way.
        if (dialog.isVisible()) {
            if (isInLeftArea(x, y)) {
                dialog.handleKey(MainCanvas.confirmKeyCodes[0]);
            } else if (isInRightArea(x, y)) {
                dialog.handleKey(MainCanvas.cancelKeyCodes[0]);
            }
        } else {
            // The right soft-key area plays the role of the back key and asks the same
            // mode-dependent cancel question.
            if (isInRightArea(x, y)) {
                String message = "";
                switch (Flags.currentOp) {
                    case 0:
                        message = "是否取消登录?";
                        break;
                    case 1:
                        message = "是否取消合并到服务器的操作?";
                        break;
                    case 2:
                        message = "是否取消覆盖到服务器的操作?";
                        break;
                    case 3:
                        message = "是否取消合并到手机的操作?";
                        break;
                    case 4:
                        message = "此时取消手机通讯录可能已删除且无法恢复,是否确认取消?";
                        break;
                    default:
                        break;
                }
                dialog.show("提示", message,
                        " 是 ", " 否 ", cancelSyncAction, this);
            }
        }
        touchActive = false;
        return false;
    }

    /**
     * Called for the popup's confirm answer, chosen by the id that opened the popup. The cancel,
     * login-success and login-fail choices stop the engine's job before leaving. The dialog is
     * cleared in every case, including unmatched ids.
     */
    public void onItemChanged(Object sender, int index) {
        // Tries the ids in order and uses the first match. The error and login ids go home or to a
        // login screen, and the four transfer-done ids open the log screen.
        if (dialog.getRequestCode() == netErrorAction) {
            getScreenLauncher().setScreen(
                    AppController.getInstance().getSyncHome(), false);
        } else if (dialog.getRequestCode() == commPwdErrorAction) {
            getScreenLauncher().setScreen(
                    AppController.getInstance().getQqPasswordScreen(), true);
        } else if (dialog.getRequestCode() == qqPwdErrorAction) {
            getScreenLauncher().setScreen(
                    AppController.getInstance().getSyncHome(), false);
        } else if (dialog.getRequestCode() == confirmAction) {
            getScreenLauncher().setScreen(
                    AppController.getInstance().getSyncHome(), false);
        } else if (dialog.getRequestCode() == mergeToPhoneDoneAction) {
            getScreenLauncher().setScreen(
                    AppController.getInstance().getLogScreen(), true);
        } else if (dialog.getRequestCode() == mergeToServerDoneAction) {
            getScreenLauncher().setScreen(
                    AppController.getInstance().getLogScreen(), true);
        } else if (dialog.getRequestCode() == overwritePhoneDoneAction) {
            getScreenLauncher().setScreen(
                    AppController.getInstance().getLogScreen(), true);
        } else if (dialog.getRequestCode() == overwriteServerDoneAction) {
            getScreenLauncher().setScreen(
                    AppController.getInstance().getLogScreen(), true);
        } else if (dialog.getRequestCode() == cancelSyncAction) {
            // The engine job is stopped before the timer and the screen change, so no further
            // callbacks are expected for this screen.
            AppController.getInstance().engine.stopJob();
            stopTimer();
            getScreenLauncher().setScreen(
                    AppController.getInstance().getSyncHome(), false);
        } else if (dialog.getRequestCode() == loginSuccessAction) {
            AppController.getInstance().engine.stopJob();
            getScreenLauncher().setScreen(
                    AppController.getInstance().getSyncHome(), false);
        } else if (dialog.getRequestCode() == overwritePhonePromptAction) {
            // Confirming a count prompt lets the engine continue with the overwrite. The screen
            // stays on this page and keeps the popup's answer as the only change.
            AppController.getInstance().engine.confirmOverwritePhone();
        } else if (dialog.getRequestCode() == overwriteServerPromptAction) {
            AppController.getInstance().engine.confirmOverwriteServer();
        } else if (dialog.getRequestCode() == loginFailAction) {
            AppController.getInstance().engine.stopJob();
            getScreenLauncher().setScreen(
                    AppController.getInstance().getLoginScreen(), false);
        }
        // Cleared after every confirm answer, even for an id with no branch above.
        dialog.clear();
    }

    /**
     * Handles the popup's second button. Unlike onItemChanged, the dialog is cleared only inside a
     * matching branch, so an unmatched id leaves the popup open.
     */
    public void onSelect(final Object sender) {
        // "否" on the cancel question only closes the popup, and the running sync carries on.
        if (dialog.getRequestCode() == cancelSyncAction) {
            dialog.clear();
        } else if (dialog.getRequestCode() == mergeToPhoneDoneAction) {
            getScreenLauncher().setScreen(
                    AppController.getInstance().getSyncHome(), false);
            dialog.clear();
        } else if (dialog.getRequestCode() == mergeToServerDoneAction) {
            getScreenLauncher().setScreen(
                    AppController.getInstance().getSyncHome(), false);
            dialog.clear();
        } else if (dialog.getRequestCode() == overwritePhoneDoneAction) {
            getScreenLauncher().setScreen(
                    AppController.getInstance().getSyncHome(), false);
            dialog.clear();
        } else if (dialog.getRequestCode() == overwriteServerDoneAction
                || (dialog.getRequestCode() == confirmAction && dialog.getRightButtonText() != null)) {
            getScreenLauncher().setScreen(
                    AppController.getInstance().getSyncHome(), false);
            dialog.clear();
        } else if (dialog.getRequestCode() == overwritePhonePromptAction) {
            // currentOp is set before the engine starts, so the text, icon and cancel message match
            // the new direction.
            Flags.currentOp = 3;
            AppController.getInstance().engine.startMergeToPhone();
            dialog.clear();
        } else if (dialog.getRequestCode() == overwriteServerPromptAction) {
            Flags.currentOp = 1;
            AppController.getInstance().engine.startMergeToServer();
            dialog.clear();
        }
    }

    public void onAction(final Object sender) {

    }

    /**
     * Cancels any earlier timer so only one animation task runs. The first step happens
     * immediately, with later steps every 200 ms.
     */
    public void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new CellAnimationTask(this), 0, 200);
    }

    /**
     * Sets the finished text for the current mode under lock, then stops the animation. Modes 0
     * and others leave the text unchanged.
     */
    public void onTransferFinished() {
        synchronized (lock) {
            switch (Flags.currentOp) {
                case 1:
                case 2:
                    setStatusText("上传已完成!");
                    break;
                case 3:
                case 4:
                    // For the download modes, the contact store is reloaded before the screen
                    // reports the download as finished.
                    ContactStore.getInstance().reload();
                    setStatusText("下载已完成!");
                    break;
            }
        }
        stopTimer();
    }

    /**
     * Clearing the field makes repeated stop calls and a later startTimer work without touching a
     * cancelled Timer.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    /**
     * Called by onResult while it holds lock, before the new percentage is compared.
     */
    public void resetProgress() {
        progress = 0;
    }

    /**
     * Static accessors that let CellAnimationTask read and change the private cell index and reach
     * the canvas.
     */
    static int getCurrentCell(CacheSyncScreen screen) {
        return screen.currentCell;
    }

    static int nextCell(CacheSyncScreen screen) {
        // Post-increment, so this returns the index before the step. For example, 2 is returned
        // and the field becomes 3.
        return screen.currentCell++;
    }

    static int setCurrentCell(CacheSyncScreen screen, int cell) {
        screen.currentCell = cell;
        return cell;
    }

    static MainCanvas getScreenHelper(CacheSyncScreen screen) {
        return screen.getScreenLauncher();
    }
}
