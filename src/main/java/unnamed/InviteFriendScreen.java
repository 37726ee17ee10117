/*
 * Lists the contacts held in ContactStore.unopenedFriends, lets the user check up to ten of them,
 * and opens an LCDUI form that sends an invite to their numbers. getInstance returns a lazily
 * created shared instance. reload refills the vector, then rebuildItems and updateThumb size the
 * row array, the check flags and the scroll thumb. paintContent draws the list and picks the
 * soft-key labels. A key press only marks keyPending and the release does the work, while pointer
 * events drive a small selectState machine so that a second tap on the already selected row
 * toggles its check.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class InviteFriendScreen extends MenuScreen implements IntCallback,
		CommandListener {
	/**
	 * This holds the reference, not a copy: reload hands this vector to collectNonFriends, and
	 * every index on this screen reads from it.
	 */
	private Vector friends = ContactStore.unopenedFriends;

	private int itemHeight = FriendItem.ROW_HEIGHT;

	private int scrollOffset = 0;

	public int selectedIndex = 0;

	/**
	 * Rows that fit between the header and the soft-key bar, minus one because drawList draws the
	 * selected row two rows tall. For example, height 320, top bar 30, font 16, bar 30 and rows of
	 * 40 give (320 - 46 - 30) / 40 - 1 = 5.
	 */
	private int visibleCount = (height - (topBarHeight + font.getHeight()) - barHeight)
			/ itemHeight - 1;

	private int listX = 0;

	/**
	 * Three pixels below the header band that drawHeader fills, which is fontHeight + 3 tall from
	 * topBarHeight + 1.
	 */
	private int listTop = topBarHeight + font.getHeight() + 3;

	private int listBottom = height - barHeight;

	/**
	 * Set by updateThumb and used both to draw the thumb and to shorten the track in the
	 * thumb-position formula.
	 */
	private int scrollThumbSize = 0;

	/**
	 * The thumb starts at the top of the track, which is the same y as listTop.
	 */
	private int scrollThumbY = topBarHeight + font.getHeight() + 3;

	/**
	 * Semicolon-terminated list of the checked contacts' numbers, built by sendInvite and shown
	 * read-only in the invite form.
	 */
	private String inviteNumbers = "";

	private PopupPanel dialog = new PopupPanel();

	private TickerBar waitPanel = new TickerBar();

	private FriendItem selectedFriends[];

	private static final int dialogConfirmId = PopupPanel.allocateId();

	public static final int sharedId = PopupPanel.allocateId();

	private final int waitCancelId = PopupPanel.allocateId();

	private final int retryId = PopupPanel.allocateId();

	private final int closeId = PopupPanel.allocateId();

	private Form inviteForm = null;

	private Command sendCommand = new Command("\u53D1\u9001", Command.OK, 1);

	private Command backCommand = new Command("\u8FD4\u56DE", Command.BACK, 1);

	private TextField contentField = null;

	private TextField phoneField = null;

	public int pendingIndex = -1;

	/**
	 * Parallel to friends: 1 marks a checked row and 0 an unchecked one.
	 */
	private int selectedFlags[];

	// 通讯录号码
	private String phoneNumbers[] = null;

	protected static InviteFriendScreen instance = null;

	protected static Object lock = new Object();

	/**
	 * Recomputed in every paintContent and capped at 10. The key and pointer handlers read it to
	 * enforce the cap and to allow an invite only when it is above zero.
	 */
	private int selectedCount;

	/**
	 * Set by a key press or repeat and cleared at the end of handleKey, so on non-Samsung devices
	 * a release with no matching press on this screen does nothing.
	 */
	private boolean keyPending = false;

	/**
	 * The y of the pointer-down, or of the last drag step, that the next drag step is measured
	 * from.
	 */
	private int dragStartY;

	private boolean dragged = false;

	/**
	 * Index of the row selected by the previous tap or drag step; a tap that finds the same index
	 * again sets selectState to 2.
	 */
	private int lastIndex;

	// 初始状态
	private int selectState = 0;

	/**
	 * Holds the same FriendItem objects as friends; drawList sets their positions on every paint
	 * and the pointer handlers hit-test those positions.
	 */
	private FriendItem rows[];

	/**
	 * Double-checked locking on lock, so concurrent first calls create only one instance.
	 */
	public static InviteFriendScreen getInstance() {
		if (instance == null)
			synchronized (lock) {
				if (instance == null) {
					instance = new InviteFriendScreen();
				}
			}
		return instance;
	}

	private InviteFriendScreen() {
		init();
	}

	/**
	 * selectedFlags must be sized before reload, because reload's clearing loop iterates it before
	 * rebuildItems replaces it.
	 */
	private void init() {
		screen.paused = true;
		selectedFlags = new int[friends.size()];
		reload();
		setTitle("\u4ECE\u901A\u8BAF\u5F55\u4E2D\u9080\u8BF7\u597D\u53CB");
	}

	/**
	 * The count loop stops at 10, so with 12 rows checked selectedCount becomes 10.
	 */
	protected void paintContent(Graphics g) {
		// 最多选择10位联系人
		int count = 0;
		for (int i = 0; i < selectedFlags.length; i++) {
			if (selectedFlags[i] == 1)
				count++;
			if (count >= 10)
				break;
		}
		selectedCount = count;
		g.setColor(0xf5f7f8);
		g.fillRect(0, 0, width, height);
		setMode(3);
		drawTabs(g);
		drawHeader(g);
		// The scroll bar is drawn only when there are more contacts than visibleCount.
		if (friends.size() > visibleCount)
			drawScrollBar(scrollThumbY, scrollThumbSize, g);
		drawList(selectedIndex, g);
		g.setColor(0x588396);
		// The soft-key labels come from the dialog first, then from the wait panel, then from the
		// list state.
		if (dialog.isVisible()) {
			dialog.paint(height - barHeight, g);
			drawSoftKeysIf(dialog.getLeftButtonText(), dialog
					.getRightButtonText(), g, selectedCount);
		} else if (waitPanel.getActive()) {
			drawSoftKeysIf(waitPanel.getLeftLabel(), waitPanel.getRightLabel(),
					g, selectedCount);
			waitPanel.drawTicker(height - barHeight + 25, g);
		} else {
			// On an empty list rebuildItems leaves selectedIndex at -1, so this branch avoids
			// indexing selectedFlags with it.
			if (friends.size() == 0) {
				drawSoftKeysWithCenterIf("\u9080\u8BF7", "\u8FD4\u56DE",
						"\u53D6\u6D88", g, selectedCount);
			} else {
				if (selectedFlags[selectedIndex] == 0) {
					// When ten rows are already checked and the current row is unchecked, the
					// middle key shows the limit label instead of the select label.
					if (selectedCount != 10) {
						drawSoftKeysWithCenterIf("\u9080\u8BF7", "\u8FD4\u56DE",
								"\u9009\u62E9", g, selectedCount);
					} else {
						drawSoftKeysWithCenterIf("\u9080\u8BF7", "\u8FD4\u56DE",
								"\u5DF2\u8FBE\u4E0A\u9650", g, selectedCount);
					}
				} else {
					drawSoftKeysWithCenterIf("\u9080\u8BF7", "\u8FD4\u56DE",
							"\u53D6\u6D88", g, selectedCount);
				}
			}
		}
	}

	/**
	 * Collects the checked contacts in list order, builds the phone array and the joined number
	 * text, opens the invite form, and records the invite count.
	 */
	public void sendInvite() {
		int selectNum = 0;
		int nextSlot = 0;
		for (int i = 0; i < selectedFlags.length; i++) {
			if (selectedFlags[i] == 1) {
				selectNum++;
			}
		}
		selectedFriends = new FriendItem[selectNum];
		phoneNumbers = new String[selectNum];
		for (int i = 0; i < selectedFlags.length; i++) {
			if (selectedFlags[i] == 1) {
				selectedFriends[nextSlot] = (FriendItem) friends.elementAt(i);
				nextSlot++;
			}
		}
		// phoneNumbers keeps null and empty entries, but only non-empty numbers are joined. For
		// example, phones 111, empty and 222 give "111;222;".
		for (int i = 0; i < selectedFriends.length; i++) {
			phoneNumbers[i] = selectedFriends[i].getPhone();
			if (selectedFriends[i].getPhone() != null
					&& !selectedFriends[i].getPhone().equals("")) {
				// Appends to the existing text, so callers clear inviteNumbers first or numbers from
				// an earlier invite would repeat.
				inviteNumbers += selectedFriends[i].getPhone() + ";";
			}
		}
		showInviteForm(
				"\u63A8\u8350\u7ED9\u597D\u53CB",
				"\u597D\u53CB\u624B\u673A\u53F7\u7801",
				inviteNumbers,
				null,
				"hi\uFF0C\u6211\u5728\u7528QQ\u901A\u8BAF\u5F55\uFF0C\u771F\u7684\u5F88\u4E0D\u9519\u5662\uFF01\u63A8\u8350\u4F60\u4E5F\u4E0B\u8F7D\u6765\u8BD5\u8BD5\uFF0C\u4E0B\u8F7D\u5730\u5740\u662F\uFF1Ahttp://download.example/");
		// Records the number of contacts selected under the "invite_friend" key with the current
		// time.
		RmsStorage.addCountAndTime("invite_friend",
				selectedFriends.length, System.currentTimeMillis());
	}

	public void onKeyPress(int code, int actionCode) {
		keyPending = true;
	}

	/**
	 * Runs on key release or repeat. An open dialog or wait panel takes the key before any list
	 * navigation.
	 */
	private void handleKey(int code, int actionCode) {
		if (!DeviceProfile.isSamsungModel && !keyPending)
			return;
		if (dialog.isVisible()) {
			dialog.handleKey(code);
		} else if (waitPanel.getActive()) {
			waitPanel.handleKey(code);
		} else if (screen.isOkKey(code)) {
			if (selectedCount > 0) {
				inviteNumbers = "";
				sendInvite();
			}
		} else if (screen.isBackKey(code)) {
			screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
		} else if (actionCode == Canvas.UP) {
			if (selectedIndex > 0) {
				selectedIndex--;
				// If the newly selected row's top would sit above listTop, the list shifts down
				// one row.
				if (listTop + itemHeight * selectedIndex + scrollOffset < listTop)
					scrollOffset += itemHeight;
			} else {
				// Wraps from the first row to the last. With 12 contacts and visibleCount 8,
				// scrollOffset becomes -(12 - 1 - 8 + 1) = -4 rows, so the last rows are in view.
				selectedIndex = friends.size() - 1;
				if (selectedIndex >= visibleCount) {
					scrollOffset = -((friends.size() - 1 - visibleCount) + 1)
							* itemHeight;
					scrollThumbY = (topBarHeight + font.getHeight() + 3)
							+ (Math.abs(scrollOffset) * (listBottom - listTop - scrollThumbSize))
							/ (friends.size() * itemHeight + itemHeight
									- (listBottom - listTop));
				}
			}
			lastIndex = selectedIndex;
			// Maps |scrollOffset| onto the track. For example, a 200 px track, rows of 30 and 10
			// contacts give a thumb of 200*200/330 = 121; at offset -60 the thumb sits
			// 60*(200-121)/(330-200) = 36 px below the track top.
			scrollThumbY = (topBarHeight + font.getHeight() + 3)
					+ (Math.abs(scrollOffset) * (listBottom - listTop - scrollThumbSize))
					/ (friends.size() * itemHeight + itemHeight
							- (listBottom - listTop));
		} else if (actionCode == Canvas.DOWN) {
			if (selectedIndex < friends.size() - 1) {
				selectedIndex++;
				// The check uses two row heights because the selected row is drawn double height,
				// so its bottom edge decides when to scroll.
				if (listTop + itemHeight * selectedIndex + 2 * itemHeight
						+ scrollOffset > listBottom)
					scrollOffset -= itemHeight;
			} else {
				// Wraps from the last row back to the top, resetting both the offset and the
				// thumb.
				selectedIndex = 0;
				scrollOffset = 0;
				scrollThumbY = topBarHeight + font.getHeight() + 3;
			}
			lastIndex = selectedIndex;
			scrollThumbY = (topBarHeight + font.getHeight() + 3)
					+ (Math.abs(scrollOffset) * (listBottom - listTop - scrollThumbSize))
					/ (friends.size() * itemHeight + itemHeight
							- (listBottom - listTop));
		} else if (actionCode == Canvas.LEFT) {

		} else if (actionCode == Canvas.RIGHT) {

		} else if (actionCode == Canvas.FIRE && friends.size() != 0) {
			// Toggles the current row. A new check is refused once selectedCount from the last
			// paint has reached 10.
			if (selectedFlags[selectedIndex] == 0) {
				if (selectedCount < 10)
					selectedFlags[selectedIndex] = 1;
			} else if (selectedFlags[selectedIndex] == 1)
				selectedFlags[selectedIndex] = 0;
		}
		keyPending = false;
	}

	/**
	 * A pointer press goes to onPointerReleased and a pointer release goes to onPointerPressed.
	 * This always returns false.
	 */
	public boolean handleEvent(InputEvent e) {
		int type = e.getEventType();
		int code = e.wParam;
		int actionCode = screen.getGameAction(code);
		switch (type) {
		case InputEvent.KEY_PRESSED:
			onKeyPress(code, actionCode);
			break;

		case InputEvent.KEY_RELEASED:
			handleKey(code, actionCode);
			break;

		case InputEvent.KEY_REPEATED:
			onKeyRepeat(code, actionCode);
			break;

		case InputEvent.POINTER_PRESSED:
			onPointerReleased(e.wParam, e.lParam);
			break;

		case InputEvent.POINTER_DRAGGED:
			onPointerDragged(e.wParam, e.lParam);
			break;

		case InputEvent.POINTER_RELEASED:
			onPointerPressed(e.wParam, e.lParam);
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Sets keyPending first so that handleKey does not drop the repeat, which lets a held key keep
	 * stepping the selection.
	 */
	public void onKeyRepeat(int code, int actionCode) {
		keyPending = true;
		handleKey(code, actionCode);
	}

	/**
	 * Called on pointer release. It clears dragStartY, then handles the dialog, the wait panel,
	 * the left key (invite), the right key (back) or a toggle.
	 */
	protected boolean onPointerPressed(int x, int y) {
		dragStartY = 0;
		if (dialog.isVisible()) {
			dialog.handlePointer(x, y);
		} else if (waitPanel.getActive()) {
			waitPanel.onPointerPressed(x, y);
		} else if (isInLeftArea(x, y)) {
			if (selectedCount > 0) {
				inviteNumbers = "";
				sendInvite();
			}
		} else if (isInRightArea(x, y)) {
			screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
		} else if (((isInside(x, y, listX, listTop, MainCanvas.getInstance()
				.getWidth(), listBottom - listTop)
				&& selectState == 2 && selectedIndex == lastIndex && !dragged)
				|| isInMiddleArea(x, y)) && friends.size() != 0) {
			selectState = 0;
			if (selectedFlags[selectedIndex] == 0) {
				if (selectedCount < 10)
					selectedFlags[selectedIndex] = 1;
			} else if (selectedFlags[selectedIndex] == 1)
				selectedFlags[selectedIndex] = 0;
		}
		return false;
	}

	/**
	 * Called on pointer press. It records the start of a possible drag and selects the row under
	 * the pointer.
	 */
	protected boolean onPointerReleased(int x, int y) {
		dragStartY = y;
		dragged = false;
		if (isInside(x, y, listX, listTop, MainCanvas.getInstance().getWidth(),
				listBottom - listTop)
				&& friends.size() > 0) {
			// A tap on the already selected row is tested against its hitHeight, which covers its
			// double-height area, and arms selectState 2.
			if (lastIndex == selectedIndex
					&& isInside(x, y, listX, rows[selectedIndex].itemY,
							MainCanvas.getInstance().getWidth(),
							rows[selectedIndex].hitHeight)) {
				if (lastIndex != selectedIndex) {
					selectState = 0;
					lastIndex = selectedIndex;
				} else {
					selectState = 2;
				}
			} else {
				// Otherwise each row is hit-tested at normal row height. A different row becomes
				// selected with selectState 0, so it needs another tap to toggle.
				for (int i = 0; i < friends.size(); i++) {
					if (isInside(x, y, listX, rows[i].itemY, MainCanvas
							.getInstance().getWidth(), FriendItem.ROW_HEIGHT)) {
						selectedIndex = i;
						if (lastIndex != selectedIndex) {
							selectState = 0;
							lastIndex = selectedIndex;
						} else {
							selectState = 2;
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Each drag of more than 10 px from dragStartY moves the selection one row: dragging down
	 * selects the row above and dragging up selects the row below. dragStartY moves with each
	 * step.
	 */
	protected boolean onPointerDragged(int x, int y) {
		// 在指定区域内滑动的情况
		if (!dialog.isVisible() && !waitPanel.getActive()) {
			if (isInside(x, y, listX, listTop, MainCanvas.getInstance()
					.getWidth(), listBottom - listTop)) {
				if (y > dragStartY) {
					// 选择上一条
					if (selectedIndex > 0
							&& Math.abs(y - dragStartY) > 10) {
						dragStartY = y;
						selectedIndex--;
						if (listTop + itemHeight * selectedIndex
								+ scrollOffset < listTop)
							scrollOffset += itemHeight;
						dragged = true;
					}
				} else {
					// 选择下一条
					if (selectedIndex < friends.size() - 1
							&& Math.abs(y - dragStartY) > 10) {
						dragStartY = y;
						selectedIndex++;
						if (listTop + itemHeight * selectedIndex + 2
								* itemHeight + scrollOffset > listBottom)
							scrollOffset -= itemHeight;
						dragged = true;
					}
				}
				if (dragged) {
					// After a drag step the index has changed, so selectState drops to 0 and the
					// following release does not toggle.
					if (lastIndex != selectedIndex) {
						selectState = 0;
						lastIndex = selectedIndex;
					} else {
						selectState = 2;
					}
				}
				scrollThumbY = (topBarHeight + font.getHeight() + 3)
						+ (Math.abs(scrollOffset) * (listBottom - listTop - scrollThumbSize))
						/ (friends.size() * itemHeight + itemHeight
								- (listBottom - listTop));
			}
		}
		return false;
	}

	public void onEvent(int type, Vector vector) {
		screen.repaintArea();
	}

	public void showInviteForm(String title, String header,
			String number, String contentHeader, String content) {
		inviteForm = new Form(title);
		// A MIDP TextField rejects initial text longer than its maximum size, so the number list
		// is cut to 150 characters to fit.
		phoneField = new TextField(header, number.length() > 150 ? number
				.substring(0, 150) : number, 150, TextField.UNEDITABLE);
		contentField = new TextField(contentHeader, content, 200, TextField.ANY);
		inviteForm.addCommand(sendCommand);
		inviteForm.addCommand(backCommand);
		inviteForm.append(phoneField);
		inviteForm.append(contentField);
		inviteForm.setCommandListener(this);
		screen.getDisplay().setCurrent(inviteForm);
	}

	/**
	 * Dialog callback, dispatched on the dialog's request code. The confirm id switches to a new
	 * InviteFriendScreen rather than the shared instance.
	 */
	public void onItemChanged(Object source, int index) {
		if (dialog.getRequestCode() == dialogConfirmId) {
			screen.setScreen(new InviteFriendScreen(), false);
		} else if (dialog.getRequestCode() == retryId) {
			MessageStore.loaded = false;
			MessageStore.getInstance().deleteMessageStore(MessageStore.maxRecords);
		} else if (dialog.getRequestCode() == closeId) {
			MessageStore.loaded = false;
		}
		dialog.clear();
	}

	/**
	 * Cancelling the wait panel dismisses it and switches to a new InviteFriendScreen.
	 */
	public void onSelect(Object source) {
		if (waitPanel.getCode() == waitCancelId) {
			waitPanel.dismiss();
			screen.setScreen(new InviteFriendScreen(), false);
		} else if (dialog.getRequestCode() == retryId) {
			MessageStore.loaded = false;
			dialog.clear();
		}
	}

	/**
	 * Back returns to this list with its checks kept. Send first checks that neither field is
	 * empty and shows a warning alert if one is.
	 */
	public void commandAction(Command cmd, Displayable disp) {
		if (cmd == backCommand) {
			screen.setScreen(this, false);
		} else if (cmd == sendCommand) {
			if (phoneField.getString().length() == 0) {
				Alert alert = new Alert(
						"",
						"\u8BF7\u8F93\u5165\u624B\u673A\u53F7",
						null, AlertType.WARNING);
				screen.showDisplayable(alert, false);
			} else if (contentField.getString().length() == 0) {
				Alert alert = new Alert(
						"",
						"\u8BF7\u8F93\u5165\u5185\u5BB9",
						null, AlertType.WARNING);
				screen.showDisplayable(alert, false);
			} else {
				inviteNumbers = "";
				waitPanel.show(waitCancelId, this);
				waitPanel
						.setFullText("\u6B63\u5728\u53D1\u9001\u9080\u8BF7\u77ED\u4FE1\u2026\u2026");
				waitPanel.setRightLabel("\u53D6\u6D88");
				// Invites the phoneNumbers array built by sendInvite, so sendInvite must run
				// before this command arrives.
				ContactStore.getInstance().inviteNumbers(phoneNumbers);
				// While the friend list is showing a search, its friends are reloaded and the
				// search reset before switching to it.
				if (FriendListScreen.searchActive) {
					AppController.getInstance().getFriendListScreen().reloadFriends();
					AppController.getInstance().getFriendListScreen().resetSearch(true);
				}
				screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
			}
		}
	}

	public void onMenuSelected(int id) {
	}

	/**
	 * Refills the shared vector and clears the checks. The row array is reallocated only when the
	 * contact count has changed.
	 */
	public void reload() {
		ContactStore.getInstance().collectNonFriends(friends);
		for (int i = 0; i < selectedFlags.length; i++)
			selectedFlags[i] = 0;
		if (rows == null || rows.length != friends.size()) {
			rows = new FriendItem[friends.size()];
		}
		rebuildItems();
		updateThumb();
	}

	/**
	 * Copies the vector's items into rows and allocates fresh flags, then pulls selectedIndex back
	 * into range; on an empty list it ends at -1.
	 */
	public void rebuildItems() {
		for (int i = 0; i < rows.length; i++)
			rows[i] = (FriendItem) friends.elementAt(i);

		selectedFlags = new int[friends.size()];
		while (selectedIndex >= selectedFlags.length)
			selectedIndex--;
	}

	public void drawList(int selectedIndex, Graphics g) {
		// If the vector's size has changed since the last reload, the rows, flags and thumb are
		// rebuilt here before drawing.
		if (rows == null || rows.length != friends.size()) {
			rows = new FriendItem[friends.size()];
			rebuildItems();
			updateThumb();
		}
		int i = 0;
		for (i = 0; i < rows.length; i++) {
			if (selectedIndex == i) {
				rows[i].setY(listTop + rows[i].getHeight() * i
						+ scrollOffset);
				rows[i].setX(listX);
				rows[i].selected = true;
			} else if (selectedIndex >= 0 && selectedIndex < i) {
				rows[i].setY(listTop + rows[i].getHeight() * i
						+ rows[i].getHeight() + scrollOffset);
				rows[i].setX(listX);
				rows[i].selected = false;
			} else {
				rows[i].setY(listTop + rows[i].getHeight() * i
						+ scrollOffset);
				rows[i].setX(listX);
				rows[i].selected = false;
			}
			// Only rows that lie fully inside the list area are painted; partly visible rows are
			// skipped.
			if (rows[i].itemY >= listTop
					&& rows[i].itemY <= listBottom - itemHeight) {
				// The first flag comes from the selectedIndex field, not from the parameter.
				rows[i].paint(g, selectedFlags[this.selectedIndex],
						selectedFlags[i]);
			}
		}
	}

	private void drawHeader(Graphics g) {
		g.setColor(0xf0f4ca);
		g.fillRect(0, topBarHeight + 1, width, font.getHeight() + 3);
		g.setColor(0xa98e4e);
		g.drawString(("\u5171\u6709" + friends.size() + "\u4F4D\u8054\u7CFB\u4EBA"),
				10, topBarHeight + 3, 0);
	}

	/**
	 * Thumb size is the track length squared over the content height plus one extra row for the
	 * expanded selected row. For example, (200*200)/(10*30 + 30) = 121.
	 */
	private void updateThumb() {
		scrollThumbSize = ((listBottom - listTop) * (listBottom - listTop))
				/ (friends.size() * itemHeight + itemHeight);
	}

	/**
	 * Unchecks every row and hides the wait panel.
	 */
	public void clearChecks() {
		for (int i = 0; i < selectedFlags.length; i++)
			selectedFlags[i] = 0;

		waitPanel.dismiss();
	}
}
