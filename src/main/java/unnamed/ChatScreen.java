/*
 * Shows one conversation with a contact as a scrollable list of message bubbles above a
 * three-button toolbar (voice, emoji, text), and turns key and pointer input into selection,
 * scrolling, audio playback, recording and a context menu. loadMessages builds FileListItem
 * objects from DownloadQueue records and stacks them top to bottom. Each paint then moves them by
 * the pending scrollDelta or scrollShift, applies any expand or collapse, and clears those
 * one-shot fields. The input handlers mostly set fields that the next paint consumes, so changes
 * show up on repaint. A single instance comes from getInstance, and setContact must run before
 * syncBounds, loadMessages or painting, since all of them read contact.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Receives the callbacks for its own menu items, its PopupPanel prompts, the text entry box and
 * the audio player, and is the listener of its PttController.
 */
public class ChatScreen extends MenuScreen implements PttStateListener, IntCallback,
		CommandListener, PlayerListener {
	/**
	 * When false, the voice button is drawn dimmed and each path into recording shows the
	 * unsupported dialog instead of recording.
	 */
	private boolean voiceEnabled = true;
	/**
	 * Height of the header band, two font lines; the first bubble is placed at this y.
	 */
	private int topMargin = 2 * super.fontHeight;
	/**
	 * Length in whole seconds of the clip last prepared, used as the playback countdown limit, or
	 * -1 when the player reports no duration.
	 */
	public static int audioLength = 10;
	private Menu activeMenu;
	private Menu mainMenu;
	/**
	 * Command ids given to the MenuItems and dispatched in onMenuSelected; slot4 has no action
	 * there.
	 */
	private final int cmdPlay = 1;
	private final int cmdStop = 2;
	private final int cmdCopy = 3;
	private final int slot4 = 4;
	private final int cmdResend = 5;
	private final int cmdDelete = 6;
	private final int cmdDeleteAll = 7;
	private final int cmdAddFriend = 8;
	/**
	 * Filled by the Copy command and appended to the text box by its Paste command.
	 */
	private String clipboardText = "";
	private int bottomBarHeight = 50;
	/**
	 * topLimit and bottomLimit bound the visible list band: bubbles are drawn only when they
	 * overlap it, and taps and drags on the list count only inside it.
	 */
	private int topLimit;
	private int bottomLimit;
	/**
	 * FileListItem objects in display order; loadMessages replaces the whole Vector on each
	 * reload.
	 */
	private Vector messages;
	/**
	 * Size of messages as of the last loadMessages; the delete handlers use it to tell the last
	 * remaining message apart.
	 */
	public int messageCount;
	/**
	 * Index of the highlighted bubble, or -1 while focus sits on a toolbar button.
	 */
	public int selectedIndex;
	/**
	 * Pending vertical offset added to every bubble's top on the next paint and then reset to 0;
	 * negative values move the content up.
	 */
	private int scrollDelta;
	private TextBox inputBox;
	private StaticTextField inputField;
	/**
	 * Index of the bubble whose expand or collapse is waiting to be applied by layoutMessage.
	 */
	private int lastSelectedIndex;
	/**
	 * Set when an expand or collapse should be applied on the next paint; paintMessages clears it.
	 */
	private boolean anchorPending;
	/**
	 * bubbleExpanded and bubbleCollapsed give the direction of that pending change, and the
	 * handlers set them as opposites.
	 */
	private boolean bubbleExpanded;
	private boolean bubbleCollapsed;
	/**
	 * Text to be sent, read by the sending thread through getDraftOf.
	 */
	private String draftText;
	/**
	 * Request codes from PopupPanel.allocateId; onItemChanged and onSelect compare
	 * dialog.getRequestCode() against them to know which prompt answered.
	 */
	private static final int ID_DELETE_CHAT = PopupPanel.allocateId();
	private static final int ID_DELETE_ALL = PopupPanel.allocateId();
	private static final int ID_CLEAR_STORE = PopupPanel.allocateId();
	private static final int ID_RESET_LOADED = PopupPanel.allocateId();
	private static final int ID_UNSUPPORTED = PopupPanel.allocateId();
	private static final int ID_FRIEND_ADDED = PopupPanel.allocateId();
	private static final int ID_FRIEND_FAILED = PopupPanel.allocateId();
	private PopupPanel dialog = new PopupPanel();
	private int titleColor = 14411499;
	private int subtitleColor = 10212589;
	/**
	 * Which of the four modes below is active: modeNormal moves through bubbles, and the other
	 * three put focus on the matching toolbar button.
	 */
	public int inputMode = 0;
	private final int modeNormal = 0;
	private final int modeText = 1;
	private final int modeVoice = 2;
	private final int modeEmoji = 3;
	/**
	 * Scroll thumb length, set to the track length squared over the content length when the
	 * content overflows.
	 */
	private int scrollBarHeight = 0;
	/**
	 * Masked phone number shown under the name for a number not in the contacts; when empty, the
	 * raw phone is shown.
	 */
	private String statusText = "";
	private FriendItem contact;
	/**
	 * Created lazily under instanceLock with a double check, so concurrent first calls build only
	 * one screen.
	 */
	protected static ChatScreen instance = null;
	protected static Object instanceLock = new Object();
	/**
	 * Pixel width used to wrap text bubbles and passed on to each item.
	 */
	private int wrapWidth = 142;
	/**
	 * Item last looked up from selectedIndex; sendMessageData and readBytes also take the clip
	 * bytes to send from it.
	 */
	private FileListItem selectedMessage;
	/**
	 * Item whose clip was last started; compared with other items by seq, since reloads make new
	 * item objects.
	 */
	private FileListItem playingMessage;
	/**
	 * One-shot correction computed in paintMessages while a bubble collapses, so the list stays
	 * pinned to the top or bottom edge.
	 */
	private int scrollShift = 0;
	public static boolean spareFlag = false;
	public boolean textSelected;
	private boolean emojiSelected = false;

	/**
	 * Top y of the toolbar, directly above the soft key bar.
	 */
	private int toolbarY = screen.getHeight() - MenuScreen.barHeight
			- bottomBarHeight;
	/**
	 * Added to the button height for the tap rectangles, so they are 10 px shorter than the drawn
	 * buttons.
	 */
	private int buttonOffsetY = -10;
	private int maxBubbleWidth = 136;
	private boolean voiceSelected;
	private int inputY = toolbarY + 4;
	/**
	 * Set by a drag so that the pointer release ending it is not also taken as a tap.
	 */
	private boolean dragged = false;

	/**
	 * Last pointer position, the baseline from which drag distances are measured.
	 */
	private int pointerX = -1;
	private int pointerY = -1;
	/**
	 * Set when a press has been handled; handleKeyAction ignores a release without it unless
	 * DeviceProfile.isSamsungModel is set, and clears it afterwards.
	 */
	private boolean keyPending = false;
	/**
	 * Where Back leaves to: 1 is the friend list, 0 the chat manager, and any other value stays on
	 * this screen.
	 */
	public static int returnTarget = -1;
	/**
	 * Makes markSelection record lastSelectedIndex only once until the flag is cleared again.
	 */
	private boolean selectionSaved = false;
	/**
	 * Time in milliseconds of the last countdown step, the base for the one-second steps.
	 */
	private long lastTickTime = 0;
	private boolean playbackTicking = false;
	/**
	 * Seconds counted during playback or recording and drawn in the recording overlay.
	 */
	public static int countdown = 0;
	/**
	 * Recording limit in seconds; it also scales the shrinking icon in paintCallOverlay.
	 */
	private int countdownMax = 20;
	private boolean recording = false;
	/**
	 * Tap rectangles for the toolbar buttons, created on the first paintToolbar; until then the
	 * hit tests return false.
	 */
	private Rect voiceButton = null;
	private Rect emojiButton = null;
	private Rect textButton = null;
	private boolean showScrollBar = false;
	/**
	 * Track and content lengths saved by updateScrollState for the thumb size.
	 */
	private int scrollTrackLen;
	private int scrollContentLen;
	private PttController callManager;

	/**
	 * Also hides the dialog on every call, so a prompt left open is gone whenever the screen is
	 * fetched again.
	 */
	public static ChatScreen getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new ChatScreen();
				}
			}
		}
		instance.dialog.setVisible(false);
		return instance;
	}

	/**
	 * Sets the list bounds. bottomLimit takes off the larger of one font line plus 2 and the soft
	 * key bar, then the toolbar; for example, height 320, font 16, bar 30 and toolbar 50 give 320
	 * - 30 - 50 = 240.
	 */
	private ChatScreen() {
		bottomLimit = screen.getHeight()
				- Math.max(super.fontHeight + 2, MenuScreen.barHeight)
				- bottomBarHeight;
		topLimit = topMargin;
		messages = new Vector();
		messageCount = 0;
		selectedIndex = 0;
		scrollDelta = 0;
		inputField = new StaticTextField("输入文字内容", 50, StaticTextField.modeText);
		lastSelectedIndex = 0;
		anchorPending = false;
		bubbleExpanded = false;
		bubbleCollapsed = true;
		draftText = "";
		textSelected = false;
		scrollBarHeight = 0;
		statusText = "";
		wrapWidth = 142;
		scrollShift = 0;
		emojiSelected = false;
		toolbarY = screen.getHeight() - MenuScreen.barHeight
				- bottomBarHeight;
		buttonOffsetY = -10;
		maxBubbleWidth = 136;
		inputY = toolbarY + 4;
		dragged = false;
		pointerX = -1;
		pointerY = -1;
		keyPending = false;
		selectionSaved = false;
		lastTickTime = 0L;
		playbackTicking = false;
		countdownMax = 20;
		recording = false;
		voiceButton = null;
		emojiButton = null;
		textButton = null;
		showScrollBar = false;
		// The controller reports back through the PttStateListener methods of this screen.
		callManager = new PttController();
		callManager.setListener(this);
		initMenus();
	}

	/**
	 * Sets the shared StaticTextField colors, places the input field in the toolbar and builds the
	 * context menu. The add order gives Play slot 0, Resend slot 1 and Copy slot 2, the slots that
	 * handleKeyAction later overwrites with setItem.
	 */
	private void initMenus() {
		StaticTextField.setColors(16624640, 16777215, 3441860, 16632320, 12895428,
				15790320, 12895428);
		inputField.setPositionAndWidth(6, toolbarY + 4, 110);
		inputField.setFocused(true);
		mainMenu = new Menu(2);
		mainMenu.addItem(new MenuItem("播放", cmdPlay, this, 0));
		mainMenu.addItem(new MenuItem("重发", cmdResend, this, 0));
		mainMenu.addItem(new MenuItem("复制", cmdCopy, this, 0));
		mainMenu.addItem(new MenuItem("删除", cmdDelete, this, 0));
		mainMenu.addItem(new MenuItem("全部删除", cmdDeleteAll, this, 0));
		activeMenu = mainMenu;
	}

	/**
	 * Compares the contact's phone with each saved contact in turn; with no saved contacts it
	 * returns true.
	 */
	private boolean isUnsavedNumber() {
		for (int i = 0; i < ContactStore.contacts.size(); ++i) {
			FriendItem entry = (FriendItem) ContactStore.contacts.elementAt(i);
			// This returns false when the number is found among the saved contacts. The method is
			// true only for an unknown number. A phone string that is not a number throws
			// NumberFormatException.
			if (entry.getPhoneNumber() == Long.parseLong(this.contact.phone)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * After the parent's bounds sync, refreshes the header subtitle and the Add Friend item for
	 * the current contact.
	 */
	protected void syncBounds(boolean visible) {
		super.syncBounds(visible);
		statusText = "";
		if (this.isUnsavedNumber()) {
			// Keeps the first three characters and everything from index 7, so an 11-character
			// number such as 12345678901 shows as 123****8901.
			statusText = new StringBuffer().append(
					contact.phone.substring(0, 3)).append("****").append(contact.phone
					.substring(7)).toString();
			// The item is added only when it is not already there, so repeated syncs do not stack
			// copies; for a saved contact it is removed.
			MenuItem addItem = mainMenu.findItem(cmdAddFriend);
			if (addItem == null || addItem.getId() != cmdAddFriend) {
				mainMenu.addItem(new MenuItem("添加好友", cmdAddFriend, this, 0));
			}
		} else {
			MenuItem addItem = mainMenu.findItem(cmdAddFriend);
			if (addItem != null && addItem.getId() == cmdAddFriend) {
				mainMenu.remove(addItem);
			}
		}
		// While a voice item is still marked loading, sets the same paused flag that starting
		// playback sets.
		if (playingMessage != null && playingMessage.itemType == 8
				&& playingMessage.loading) {
			screen.paused = true;
		}
	}

	public void loadMessages() {
		// Replaces a non-empty buffer instead of clearing it, so item objects held elsewhere
		// (selectedMessage, playingMessage) become stale. refresh relinks playingMessage
		// by seq for that reason.
		if (messages.size() > 0) {
			messages = null;
			messages = new Vector();
		}
		// Fetches the messages between the user's own id and this one contact number.
		String[] recipients = new String[] { String.valueOf(this.contact.getPhoneNumber()) };
		Vector records = DownloadQueue.getInstance().findMessages(
				String.valueOf(SessionKeyStore.getInstance().getUserId()), recipients);
		FileListItem item;
		if (records != null) {
			for (int i = 0; i < records.size(); ++i) {
				item = new FileListItem((MessageRecord) records.elementAt(i));
				FileListItem previous = null;
				// Bubble heights depend on the item type: type 1 from its wrapped line count, type
				// 8 a fixed 46 px, and type 12 one font line plus the invite icon.
				switch (item.getItemType()) {
				case 1:
					Vector lines = GraphicsUtil
							.wrapText(item.getContent(),
									FontDrawing.proportionalFontSmall,
									wrapWidth);
					byte padding = 5;
					// With font 16, one line gives 37 px. Five lines give a collapsed 53 px and an
					// expanded 16 * 5 + 16 + 5 = 101 px, and only this branch marks the item
					// collapsed so Fire can expand it.
					if (lines.size() > 2) {
						item.setHeight(super.fontHeight * 3 + padding);
						item.setCollapsedHeight(super.fontHeight * 3 + padding);
						item.setExpandedHeight(super.fontHeight * lines.size()
								+ super.fontHeight + padding);
						item.setCollapsed(true);
					} else if (lines.size() < 2) {
						item.setHeight(super.fontHeight * 2 + padding);
						item.setCollapsedHeight(super.fontHeight * 2 + padding);
						item.setExpandedHeight(super.fontHeight * 2 + padding);
					} else {
						item.setHeight(3 * super.fontHeight + padding);
						item.setHeight(3 * super.fontHeight + padding);
						item.setCollapsedHeight(super.fontHeight * 3 + padding);
					}
					break;
				case 8:
					short extra = 1;
					item.setHeight(45 + extra);
					break;
				case 12:
					byte iconPadding = 5;
					item.setHeight(super.fontHeight
							+ super.icons.getInviteIcon().getHeight() + iconPadding);
				}
				if (i != 0) {
					previous = (FileListItem) messages.elementAt(i - 1);
				}
				// Direction 0 places the item near the right edge, and anything else places it at x =
				// 10.
				if (item.direction == 0) {
					// Direction 0 passes the right edge less 10 as left, so the item is presumably
					// drawn from that edge; other items start at x = 10.
					item.setLeft(screen.getWidth() - 10);
				} else {
					item.setLeft(10);
				}
				// Each top is the previous top plus its height, from topMargin down, so bubbles
				// touch with no gap.
				if (i == 0) {
					item.setTop(topMargin);
				} else {
					item.setTop(previous.getTop() + previous.getHeight());
				}
				item.setTextWidth(wrapWidth);
				messages.addElement(item);
				// On devices where DeviceProfile.isLgFlagged is set, pauses 10 ms after each item.
				if (DeviceProfile.isLgFlagged) {
					try {
						Thread.sleep(10L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Moves the selection to the end and adds to scrollDelta, so that after loading,
				// the newest bubbles are scrolled into view.
				advanceSelection();
			}
		}
		messageCount = messages.size();
		// A first estimate of the thumb height from the free height split over count + 1;
		// updateScrollState replaces it when the content overflows.
		if (messageCount > 0) {
			scrollBarHeight = (screen.getHeight()
					- MenuScreen.topBarHeight - bottomBarHeight
					- MenuScreen.barHeight)
					/ (messages.size() + 1);
		}

		updateScrollState();
	}

	/**
	 * Lays out and draws the list each frame, then clears scrollShift, scrollDelta and
	 * anchorPending, so each offset is applied once.
	 */
	protected void paintMessages(Graphics graphics) {
		FileListItem first = null;
		FileListItem anchor = null;
		FileListItem last = null;
		if (messages.size() > 0) {
			first = (FileListItem) messages.elementAt(0);
			last = (FileListItem) messages.elementAt(messages.size() - 1);
			if (lastSelectedIndex >= 0
					&& lastSelectedIndex < messages.size()) {
				anchor = (FileListItem) messages
						.elementAt(lastSelectedIndex);
			}
		}
		// When a collapse is pending, works out where the list must sit afterwards. expandDelta is
		// the height the anchor loses; with 101 and 53 it is 48. overflow tells whether the
		// content, once shrunk by that amount, is still taller than the visible band.
		if (anchorPending && bubbleCollapsed && first != null && last != null
				&& anchor != null && scrollShift == 0) {
			int expandDelta = anchor.getExpandedHeight() - anchor.getCollapsedHeight();
			int overflow = last.getTop() + last.getHeight() - expandDelta
					- first.getTop() > bottomLimit - topLimit ? 1 : 0;
			if (overflow != 0
					&& (lastSelectedIndex != 0 || first.getTop() >= topLimit)) {
				// Pins the bottom: later items move up by expandDelta in layoutMessage, so this
				// shift puts the last bubble's bottom exactly on bottomLimit.
				if (last == anchor
						|| last.getTop() + last.getHeight() < bottomLimit + expandDelta
								&& overflow != 0) {
					scrollShift = bottomLimit + expandDelta - last.getTop() - last.getHeight();
				}
			} else {
				// Content that fits, or a first bubble already scrolled above the top while the
				// anchor is at index 0, is realigned so the first bubble starts at topLimit.
				scrollShift = topLimit - first.getTop();
			}
		}
		for (int i = 0; i < messages.size(); ++i) {
			FileListItem item = (FileListItem) messages.elementAt(i);
			// The highlight is set only for this draw and cleared after it, so exactly the item at
			// selectedIndex is drawn highlighted.
			if (selectedIndex == i) {
				item.setHighlighted(true);
			}
			if (anchorPending && bubbleExpanded) {
				layoutMessage(i, item, lastSelectedIndex);
			} else if (anchorPending && bubbleCollapsed) {
				layoutMessage(i, item, lastSelectedIndex);
				item.setTop(item.getTop() + scrollShift);
			} else {
				item.setTop(item.top + scrollDelta);
			}
			// Only bubbles that overlap the band between topLimit and bottomLimit are drawn.
			if (item.top + item.height >= topLimit
					&& item.top < bottomLimit) {
				item.drawItem(graphics, super.icons);
			}
			item.setHighlighted(false);
			item = null;
		}
		if (last != null && first != null) {
			// Thumb height is track squared over content; for example, a 200 px track and 400 px
			// of content give 100 px.
			int contentLen = last.getTop() + last.getHeight() + -first.getTop();
			int trackLen = toolbarY - topMargin;
			if (contentLen > trackLen) {
				showScrollBar = true;
				scrollBarHeight = (toolbarY - topMargin)
						* (toolbarY - topMargin)
						/ (last.getTop() + last.getHeight() + -first.getTop());
			} else {
				showScrollBar = false;
			}
		}
		scrollShift = 0;
		scrollDelta = 0;
		anchorPending = false;
	}

	/**
	 * Applies a pending expand or collapse: items above the anchor only scroll, the anchor flips
	 * its expanded flag and takes its new height, and items below move by the anchor's height
	 * change, down on expand and up on collapse.
	 */
	private void layoutMessage(int index, FileListItem item, int selected) {
		if (index < selected) {
			item.setTop(item.top + scrollDelta);
		} else if (index == selected) {
			selectedMessage = (FileListItem) messages.elementAt(selected);
			selectedMessage.expanded = !selectedMessage.expanded;
			if (bubbleExpanded) {
				selectedMessage.setHeight(item.getExpandedHeight());
			} else if (bubbleCollapsed) {
				selectedMessage.setHeight(item.getCollapsedHeight());
			}
			item.setTop(item.top + scrollDelta);
		} else if (bubbleExpanded) {
			item.setTop(item.top + scrollDelta
					+ (selectedMessage.getExpandedHeight() - selectedMessage.getCollapsedHeight()));
		} else if (bubbleCollapsed) {
			item.setTop(item.top + scrollDelta
					- (selectedMessage.getExpandedHeight() - selectedMessage.getCollapsedHeight()));
		}
	}

	/**
	 * Lets each item drop its wrapped text lines; called before the screen is left through Back.
	 */
	public void releaseMessages() {
		if (messages == null) {
			return;
		}
		for (int i = 0; i < messages.size(); ++i) {
			((FileListItem) messages.elementAt(i)).resetWrappedLines();
		}
	}

	/**
	 * Each frame first settles recording and playback, then draws the background, list, scroll
	 * thumb, header and toolbar, then the topmost layer and the soft keys, and last the recording
	 * overlay.
	 */
	protected void paintContent(Graphics graphics) {
		// A repaint request while recording ends the recording, sends it and resumes the
		// screen runner. Any pending audio is stopped the same way just below.
		if (screen.repaintPending && recording) {
			sendRecording();
			recording = false;
			countdown = 0;
			playbackTicking = false;
			screen.paused = false;
		}
		// A pending repaint while a voice item is playing stops it and clears its countdown.
		if (selectedMessage != null && screen.repaintPending
				&& selectedMessage.loading) {
			AudioPlayer.reset();
			selectedMessage.loading = false;
			stopPlayback();
		}
		// The countdowns advance only from paint, so they step as frames are drawn.
		if (playbackTicking) {
			tickCountdown(audioLength);
		}
		if (recording) {
			tickRecording(countdownMax);
		}
		graphics.setColor(16119800);
		graphics.fillRect(0, 0, super.width, super.height);
		paintMessages(graphics);
		int barTop;
		int firstTop;
		// The thumb sits at the top when the first bubble has not scrolled up, at the bottom when
		// the last bubble ends above the toolbar, and otherwise in proportion. For example, a 200
		// px track, topMargin 32, first top -68 (100 px scrolled) and 400 px of content give 200 *
		// 100 / 400 + 32 = 82.
		if (showScrollBar && messages != null && messages.size() > 0) {
			FileListItem first = (FileListItem) messages.elementAt(0);
			FileListItem last = (FileListItem) messages.elementAt(messages.size() - 1);
			if (first.getTop() >= topMargin) {
				drawScrollBar(topMargin, scrollBarHeight, graphics);
			} else if (last.getTop() + last.getHeight() <= toolbarY) {
				drawScrollBar(toolbarY - scrollBarHeight, scrollBarHeight,
						graphics);
			} else {
				firstTop = first.getTop();
				barTop = (toolbarY - topMargin)
						* (topMargin - firstTop)
						/ (last.getTop() + last.getHeight() + -firstTop)
						+ topMargin;
				drawScrollBar(barTop, scrollBarHeight, graphics);
			}
		}
		drawTabs(graphics);
		paintToolbar(graphics);
		// Only one layer takes the soft keys: an open dialog, then the menu, then the mode. In
		// voice mode both side keys are blank while recording, and the center key reads Send while
		// recording and Talk otherwise.
		if (dialog.isVisible()) {
			dialog.paint(super.height - barHeight, graphics);
			drawSoftKeysWithCenter(dialog.getLeftButtonText(), dialog.getRightButtonText(), null,
					graphics);
		} else if (activeMenu.isVisible()) {
			activeMenu.paint(graphics);
			drawSoftKeysWithCenter("确定", "取消", null, graphics);
		} else if (!activeMenu.isVisible() && inputMode == modeNormal) {
			drawSoftKeysWithCenter("菜单", "返回", null, graphics);
		} else if (inputMode == modeVoice) {
			drawSoftKeysWithCenter(recording ? null : "确定", recording ? null : "返回", recording ? "发送" : "对讲", graphics);
		} else {
			drawSoftKeysWithCenter("确定", "返回", null, graphics);
		}
		// Pauses 100 ms per frame where DeviceProfile.isSamsungExtra is set.
		if (DeviceProfile.isSamsungExtra) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (recording) {
			paintCallOverlay(graphics);
		}
	}

	/**
	 * Draws the header gradient, the contact name cut to 10 characters plus "...", and under it
	 * the masked or raw number; the number line is skipped for one fixed number.
	 */
	protected void drawTabs(Graphics graphics) {
		UiDraw.drawGradientClipped(0, 0, screen.getWidth(),
				topMargin, 6533872, 3441860, 1, false, graphics);
		graphics.setColor(titleColor);
		graphics
				.drawString(
						contact.name.length() > 10 ? new StringBuffer()
								.append(contact.name.substring(0, 10))
								.append("...").toString()
								: String.valueOf(contact.name), 20, 3, 20);
		graphics.setColor(subtitleColor);
		if (!String.valueOf(contact.phone).equals("13900000000")) {
			graphics.drawString(statusText.equals("") ? String
					.valueOf(contact.phone) : statusText, 20, super.fontHeight + 2,
					20);
		}
	}

	/**
	 * Draws three equal buttons. When the width does not divide by 3, each later button moves one
	 * more pixel to the right; a 176 px width gives 58 px buttons at x = 0, 59 and 118.
	 */
	protected void paintToolbar(Graphics graphics) {
		int x = 0;
		int y = toolbarY;
		int buttonWidth = screen.getWidth() / 3;
		int buttonHeight = bottomBarHeight;
		int gap = 5;
		int remainder = 0;
		if (screen.getWidth() % 3 != 0) {
			remainder = 1;
		}
		// Free space left after the icon, the gap and two CJK characters; half of it pads the left
		// side, so icon and label are centered together.
		int iconSpace = buttonWidth - (super.icons.getEmojiIcon().getWidth() + gap + (super.cjkCharWidth << 1));
		int labelX = (iconSpace >> 1) + super.icons.getEmojiIcon().getWidth() + gap;
		// Shift binds looser than minus, so this is (bar height - icon height) / 2; a 20 px icon
		// in the 50 px bar gives 15.
		int iconY = bottomBarHeight - super.icons.getEmojiIcon().getHeight() >> 1;
		int labelY = bottomBarHeight - graphics.getFont().getHeight() >> 1;
		int oldColor = graphics.getColor();
		graphics.setColor(11001336);
		// The tap rectangle keeps the geometry from the first paint and is 10 px shorter than the
		// drawn button.
		if (voiceButton == null) {
			voiceButton = new Rect(x, y, buttonWidth, buttonHeight + buttonOffsetY);
		}
		Image background = voiceSelected ? super.icons.getControlBarFocusIcon() : super.icons
				.getControlBarIcon();
		GraphicsUtil.drawNinePatch(graphics, background, x, y, buttonWidth, buttonHeight, 1);
		// x is 0 for this button, so the shifted sum is half of iconSpace, as for the other two
		// buttons.
		graphics.drawImage(super.icons.getMicphoneIcon(), x + iconSpace >> 1,
				y + iconY, 20);
		graphics.drawString("语音", x + labelX, y + labelY, 20);
		// Only the voice button can be dimmed, when voice is not enabled.
		if (!voiceEnabled) {
			UiDraw.drawTranslucentRect(graphics, x, y, buttonWidth, buttonHeight);
		}

		x += buttonWidth + remainder;
		if (emojiButton == null) {
			emojiButton = new Rect(x, y, buttonWidth, buttonHeight + buttonOffsetY);
		}
		background = emojiSelected ? super.icons.getControlBarFocusIcon() : super.icons.getControlBarIcon();
		GraphicsUtil.drawNinePatch(graphics, background, x, y, buttonWidth, buttonHeight, 1);
		// Each button after the first gets a divider one pixel left of its edge.
		graphics
				.drawImage(super.icons.getDividerIcon(), x - 1, y, 20);
		graphics.drawImage(super.icons.getEmojiIcon(), x
				+ (iconSpace >> 1), y + iconY, 20);
		graphics.drawString("表情", x + labelX, y + labelY, 20);
		x += buttonWidth + remainder;
		if (textButton == null) {
			textButton = new Rect(x, y, buttonWidth, buttonHeight + buttonOffsetY);
		}
		background = textSelected ? super.icons.getControlBarFocusIcon() : super.icons.getControlBarIcon();
		GraphicsUtil.drawNinePatch(graphics, background, x, y, buttonWidth, buttonHeight, 1);
		graphics
				.drawImage(super.icons.getDividerIcon(), x - 1, y, 20);
		graphics.drawImage(super.icons.getWordIcon(), x
				+ (iconSpace >> 1), y + iconY, 20);
		graphics.drawString("文字", x + labelX, y + labelY, 20);
		graphics.setColor(oldColor);
	}

	/**
	 * Loads the clip bytes from item.path once and keeps them in item.data, then plays them from
	 * memory. The duration is divided by 1,000,000 into whole seconds, so 4,500,000 gives 4. When
	 * there is no positive duration, audioLength becomes -1 and playerUpdate is registered to end
	 * playback at end of media.
	 */
	private void prepareAudio(FileListItem item) {
		if (item.data == null) {
			item.data = MessageManager.getInstance()
					.loadFile(item.path);
		}
		if (item.data != null) {
			AudioPlayer.playStream(
					new ByteArrayInputStream(item.data), 1, true);
			long duration = AudioPlayer.getDuration();
			audioLength = duration > 0L ? (int) (duration / 1000000L) : -1;
			if (audioLength == -1) {
				AudioPlayer.addListener(this);
			}

		}
	}

	/**
	 * Key presses go to handleKey and releases to handleKeyAction. A pointer press goes to
	 * onPointerReleased, which records the start point and focus, and a pointer release goes to
	 * onPointerPressed, which carries out the tap. The result is always false.
	 */
	public boolean handleEvent(InputEvent event) {
		int eventType = event.getEventType();
		int keyCode = event.wParam;
		int gameAction = screen.getGameAction(keyCode);
		switch (eventType) {
		case InputEvent.KEY_PRESSED:
			handleKey(keyCode, gameAction);
			break;
		case InputEvent.KEY_RELEASED:
			handleKeyAction(keyCode, gameAction);
			break;
		default:
			break;
		case InputEvent.POINTER_PRESSED:
			onPointerReleased(event.wParam, event.lParam);
			break;
		case InputEvent.POINTER_DRAGGED:
			onPointerDragged(event.wParam, event.lParam);
			break;
		case InputEvent.POINTER_RELEASED:
			onPointerPressed(event.wParam, event.lParam);
		}

		return false;
	}

	/**
	 * Runs on pointer press: records the drag baseline and moves focus to a tapped toolbar button.
	 * While recording, every press is swallowed.
	 */
	public boolean onPointerReleased(int x, int y) {
		if (recording) {
			return true;
		}
		pointerX = x;
		pointerY = y;
		if (dialog.isVisible()) {
			return false;
		}
		if (activeMenu.isVisible()) {
			activeMenu.onPointerReleased(x, y);
		} else if (hitTextButton(x, y)) {
			if (bubbleExpanded) {
				anchorPending = true;
				bubbleCollapsed = true;
				lastSelectedIndex = selectedIndex;
			}
			bubbleExpanded = false;
			inputMode = modeText;
			textSelected = true;
			emojiSelected = false;
			voiceSelected = false;
			selectedIndex = -1;
			stopAllPlayback();
		} else if (hitVoiceButton(x, y)) {
			if (bubbleExpanded) {
				anchorPending = true;
				bubbleCollapsed = true;
				lastSelectedIndex = selectedIndex;
			}
			bubbleExpanded = false;
			if (!voiceEnabled) {
				dialog.show("提示", "对不起，您的手机不支持Q信录音功能！",  "确定", null, ID_UNSUPPORTED, this);
			} else {
				inputMode = modeVoice;
				voiceSelected = true;
				emojiSelected = false;
				textSelected = false;
				selectedIndex = -1;
			}
		} else if (hitEmojiButton(x, y)) {
			if (bubbleExpanded) {
				anchorPending = true;
				bubbleCollapsed = true;
				lastSelectedIndex = selectedIndex;
			}
			bubbleExpanded = false;
			inputMode = modeEmoji;
			voiceSelected = false;
			emojiSelected = true;
			textSelected = false;
			selectedIndex = -1;
			stopAllPlayback();
		} else if (isInRightArea(x, y)) {
			if (bubbleExpanded) {
				anchorPending = true;
				bubbleCollapsed = true;
				lastSelectedIndex = selectedIndex;
			}
			bubbleExpanded = false;
		}

		return false;
	}

	/**
	 * Runs on pointer release. While recording, only a tap on the central icon counts, and it
	 * stops and sends the recording. The release is then checked against the dialog, the open
	 * menu, the soft key areas, the toolbar and the bubbles, in that order.
	 */
	public boolean onPointerPressed(int x, int y) {
		if (recording) {
			if (!hitCenterCircle(x, y)) {
				return true;
			}
			toggleRecording();
		}

		// A release that ends a drag does nothing else, and the baseline is reset.
		if (dragged) {
			dragged = false;
			pointerX = -1;
			pointerY = -1;
			return true;
		}

		if (dialog.isVisible()) {
			dialog.handlePointer(x, y);
		} else if (activeMenu.isVisible()) {
			if (activeMenu.getBounds().contains(x, y)) {
				activeMenu.onPointerPressed(x, y);
			} else if (isInLeftArea(x, y)) {
				keyPending = true;
				handleKeyAction(MainCanvas.confirmKeyCodes[0],
						MainCanvas.confirmKeyCodes[0]);
			} else {
				keyPending = true;
				handleKeyAction(MainCanvas.cancelKeyCodes[0],
						MainCanvas.cancelKeyCodes[0]);
			}
		} else if (isInLeftArea(x, y)) {
			keyPending = true;
			handleKeyAction(MainCanvas.confirmKeyCodes[0],
					MainCanvas.confirmKeyCodes[0]);
		} else if (isInRightArea(x, y)) {
			keyPending = true;
			handleKeyAction(MainCanvas.cancelKeyCodes[0],
					MainCanvas.cancelKeyCodes[0]);
		} else if (isInMiddleArea(x, y)) {
			// 8 is Canvas.FIRE, so these calls run the fire action of the current mode on release.
			keyPending = true;
			handleKeyAction(8, 8);
		} else if (hitTextButton(x, y)) {
			keyPending = true;
			handleKeyAction(8, 8);
		} else if (hitVoiceButton(x, y)) {
			if (!voiceEnabled) {
				dialog.show("提示", "对不起，您的手机不支持Q信录音功能！", "确定", null, ID_UNSUPPORTED, this);
			} else {
				// The voice button goes through handleKey, so recording toggles at once rather
				// than waiting for a release.
				handleKey(8, 8);
			}
		} else if (hitEmojiButton(x, y)) {
			keyPending = true;
			handleKeyAction(8, 8);
		} else if (y > topLimit && y < bottomLimit) {
			for (int i = 0; i < messages.size(); ++i) {
				FileListItem item = (FileListItem) messages.elementAt(i);
				if (item.getBounds() != null && item.getBounds().contains(x, y)) {
					if (selectedIndex == i) {
						if (item.getItemType() == 1 && bubbleExpanded) {
							selectionSaved = false;
							anchorPending = true;
							bubbleCollapsed = true;
							bubbleExpanded = false;
						} else {
							handleKey(8, 8);
							handleKeyAction(8, 8);
						}
					} else {
						if (bubbleExpanded) {
							selectionSaved = false;
							anchorPending = true;
							bubbleCollapsed = true;
						}
						bubbleExpanded = false;
						selectedIndex = i;
						inputMode = modeNormal;
						voiceSelected = false;
						emojiSelected = false;
						textSelected = false;
					}
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Scrolls only after more than 5 px of movement with both points inside the list band.
	 * Up-drags stop once the last bubble's bottom (plus 5) is within bottomLimit, and down-drags
	 * stop once the first bubble is no longer above topLimit. For example, moving from y 150 to
	 * 130 subtracts 20 from scrollDelta.
	 */
	protected boolean onPointerDragged(int x, int y) {
		if (recording) {
			return true;
		}
		if (dialog.isVisible()) {
			return true;
		} else if (activeMenu.isVisible()) {
			activeMenu.onPointerDragged(x, y);
		} else if (messages != null && messages.size() > 0
				&& Math.abs(y - pointerY) > 5 && y > topLimit
				&& y < bottomLimit
				&& pointerY > topLimit && pointerY < bottomLimit) {

			dragged = true;
			FileListItem last = (FileListItem) messages.elementAt(messages.size() - 1);
			FileListItem first = (FileListItem) messages.elementAt(0);
			if (pointerY > y && last.getTop() + last.getHeight() + 5 > bottomLimit) {
				scrollDelta -= pointerY - y;
			} else if (pointerY < y && first.getTop() < topLimit) {
				scrollDelta += y - pointerY;
			}

			// The baseline moves with each event, so every drag event adds only its own step.
			pointerY = y;
			pointerX = x;
		}
		return false;
	}

	/**
	 * When idle, stops any playback, starts the recording state and countdown, and calls
	 * startRecording on the PttController with the number without a leading "+", or stopRecording
	 * if the controller is already running. When recording with the voice button focused, ends the
	 * recording and hands it to sendRecording.
	 */
	private void toggleRecording() {
		if (!recording) {
			String extra = "";

			stopAllPlayback();
			recording = true;
			screen.paused = true;
			countdown = 0;
			lastTickTime = System.currentTimeMillis();
			if (callManager.isRunning()) {
				screen.paused = false;
				callManager.stopRecording();
			} else if (String.valueOf(this.contact.getPhoneNumber()).startsWith("+")) {
				String number = String.valueOf(this.contact.getPhoneNumber()).substring(1);
				callManager.startRecording(Long.parseLong(number), extra, 0L);
			} else {
				callManager.startRecording(Long.parseLong(String.valueOf(this.contact.getPhoneNumber())), extra, 0L);
			}
			// On devices where DeviceProfile.isNokia5330 is set, waits 100 ms after starting.
			if (DeviceProfile.isNokia5330) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
				}
			}
		} else if (voiceSelected) {
			screen.paused = false;
			recording = false;
			countdown = 0;
			sendRecording();
		}
	}

	/**
	 * Handles key presses, mostly focus changes and the voice toggle; most other actions wait for
	 * the release in handleKeyAction. It always ends by setting keyPending, so the matching
	 * release is accepted.
	 */
	public void handleKey(int keyCode, int gameAction) {
		if (gameAction == Canvas.FIRE) {
			switch (inputMode) {
			case modeNormal:
				// An empty list has no message to select.
				if (messages.size() == 0) {
					break;
				}
				selectedMessage = (FileListItem) messages.elementAt(selectedIndex);
				// Pressing Fire on a text bubble other than the anchor, while a bubble is
				// expanded, collapses the expanded one.
				if (selectedMessage.itemType == 1
						&& selectedIndex != lastSelectedIndex && bubbleExpanded) {
					selectionSaved = false;
					anchorPending = true;
					bubbleCollapsed = true;
					bubbleExpanded = false;
				}
				break;
			case modeText:
				stopAllPlayback();
				break;
			case modeVoice:
				if (!voiceEnabled) {
					dialog.show("提示", "对不起，您的手机不支持Q信录音功能！", "确定", null, ID_UNSUPPORTED, this);
				} else {
					toggleRecording();
				}
				break;
			case modeEmoji:
				stopAllPlayback();
			}
		} else if (screen.isOkKey(keyCode)) {
			switch (inputMode) {
			case modeText:
				stopAllPlayback();
				break;
			case modeEmoji:
				stopAllPlayback();
			}
		} else if (!dialog.isVisible() && !activeMenu.isVisible()
				&& screen.isBackKey(keyCode)) { // 返回键
			if (bubbleExpanded) {
				anchorPending = true;
				bubbleCollapsed = true;
				lastSelectedIndex = selectedIndex;
			}
			bubbleExpanded = false;
		} else if (!activeMenu.isVisible()) {
			// Key 5 moves focus to the text button, and its release then opens the text box in
			// handleKeyAction.
			if (keyCode == Canvas.KEY_NUM5 && !recording) {
				if (bubbleExpanded) {
					anchorPending = true;
					bubbleCollapsed = true;
					lastSelectedIndex = selectedIndex;
				}
				bubbleExpanded = false;
				inputMode = modeText;
				textSelected = true;
				emojiSelected = false;
				voiceSelected = false;
				selectedIndex = -1;
			}
		}
		keyPending = true;
	}

	/**
	 * Handles key releases: the recording state first, then an open dialog or menu, and only then
	 * the current mode. Without keyPending the release is ignored unless
	 * DeviceProfile.isSamsungModel is set.
	 */
	private void handleKeyAction(int keycode, int action) {
		FileListItem current;
		if (!DeviceProfile.isSamsungModel && !keyPending) {
			return;
		}
		if (recording) {
			// Without DeviceProfile.isSamsungModel, a release during recording does nothing,
			// because the press in handleKey already toggled it.
			if (!DeviceProfile.isSamsungModel) {
				return;
			}

			if (action == Canvas.FIRE) {
				toggleRecording();
			}

		} else if (dialog.isVisible()) {
			dialog.handleKey(keycode);
		} else if (activeMenu.isVisible()) {
			activeMenu.handleKey(keycode);
		} else {
			if (keycode == Canvas.KEY_NUM5) {
				openTextBox();
			} else if (screen.isOkKey(keycode)) {
				switch (inputMode) {
				// Rewrites menu slots 0 (Play or Stop), 1 (Resend) and 2 (Copy) for the selected
				// item's type and state, then shows the menu with its bottom 2 px below the top of
				// the soft key bar.
				case modeNormal:
					if (messages.size() > 0) {
						selectedMessage = (FileListItem) messages
								.elementAt(selectedIndex);
						switch (selectedMessage.itemType) {
						case 8:
							if (selectedMessage.loading) {
								mainMenu.setItem(new MenuItem("停止", cmdStop, this, 0),
										0);
							} else {
								mainMenu.setItem(new MenuItem("播放", cmdPlay, this, 0),
										0);
							}
							mainMenu.setItem(
									new MenuItem("复制", cmdCopy, this, 2), 2);
							// For each type, Resend gets 0 as its last argument only for items
							// whose direction is not 1 and whose iconType is STATUS_FAILED, and 2
							// otherwise.
							if (selectedMessage.direction == 1) {
								mainMenu.setItem(new MenuItem("重发", cmdResend, this, 2),
										1);
							} else if (selectedMessage.iconType != MessageManager.STATUS_FAILED) {
								mainMenu.setItem(new MenuItem("重发", cmdResend, this, 2),
										1);
							} else {
								mainMenu.setItem(new MenuItem("重发", cmdResend, this, 0),
										1);
							}
							break;
						case 1:
							mainMenu.setItem(new MenuItem("播放", cmdPlay, this, 2),
									0);
							mainMenu.setItem(
									new MenuItem("复制", cmdCopy, this, 0), 2);
							if (selectedMessage.direction == 1) {
								mainMenu.setItem(new MenuItem("重发", cmdResend, this, 2),
										1);
							} else if (selectedMessage.iconType != MessageManager.STATUS_FAILED) {
								mainMenu.setItem(new MenuItem("重发", cmdResend, this, 2),
										1);
							} else {
								mainMenu.setItem(new MenuItem("重发", cmdResend, this, 0), 1);
							}
							break;
						case 12:
							mainMenu.setItem(new MenuItem("播放", cmdPlay, this, 2),
									0);
							mainMenu.setItem(
									new MenuItem("复制", cmdCopy, this, 2), 2);
							if (selectedMessage.direction == 1) {
								mainMenu.setItem(new MenuItem("重发", cmdResend, this, 2),
										1);
							} else if (selectedMessage.iconType != MessageManager.STATUS_FAILED) {
								mainMenu.setItem(new MenuItem("重发", cmdResend, this, 2),
										1);
							} else {
								mainMenu.setItem(new MenuItem("重发", cmdResend, this, 0), 1);
							}
						}
						activeMenu.setVisible(true);
						activeMenu.setPosition(
								0,
								screen.getHeight()
										- MenuScreen.barHeight
										- activeMenu.getHeight() + 2);
					}
					break;
				case modeText:
					openTextBox();
					break;
				case modeVoice:
					if (!voiceEnabled) {
						dialog.show("提示", "对不起，您的手机不支持Q信录音功能！",
								"确定", null, ID_UNSUPPORTED,
								this);
					} else {
						toggleRecording();
					}
					break;
				case modeEmoji:
					screen.setScreen(new EmojiPickerScreen(this), false);
					screen.paused = false;
				}
			} else if (screen.isBackKey(keycode)) {
				selectedIndex = 0;
				inputMode = modeNormal;
				textSelected = false;
				voiceSelected = false;
				emojiSelected = false;
				if (selectedMessage != null) {
					AudioPlayer.reset();
					selectedMessage.loading = false;
					stopPlayback();
				}
				releaseMessages();
				System.gc();
				if (returnTarget == 1) {
					screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
				} else if (returnTarget == 0) {
					screen.setScreen(AppController.getInstance().getChatManager(), false);
				}
			} else if (action == Canvas.UP) {
				switch (inputMode) {
				case modeNormal:
					if (messages.size() == 0) {
						break;
					}
					current = (FileListItem) messages.elementAt(selectedIndex);
					// When the selected bubble's top is above the band, Up scrolls by 20 px
					// instead of moving. At index 0, focus moves to the text button. Otherwise the
					// selection steps up and scrolls by the part that is hidden; a top of 20 with
					// topLimit 32 adds 12.
					if (current.getTop() < topLimit) {
						scrollDelta += 20;
					} else if (selectedIndex == 0) {
						if (bubbleExpanded) {
							anchorPending = true;
							bubbleCollapsed = true;
						}
						bubbleExpanded = false;
						markSelection();
						selectionSaved = false;
						inputMode = modeText;
						textSelected = true;
						selectedIndex = -1;
					} else {
						markSelection();
						if (selectedIndex > 0) {
							--selectedIndex;
						}
						current = (FileListItem) messages.elementAt(selectedIndex);
						if (current.getTop() < topLimit) {
							scrollDelta += topLimit - current.getTop();
						}
					}
					break;
				case modeText:
					// From any toolbar button, Up returns to the last message when there is one.
					if (messages.size() > 0) {
						inputMode = modeNormal;
						selectedIndex = messages.size() - 1;
						advanceSelection();
						textSelected = false;
					}
					break;
				case modeVoice:
					if (messages.size() > 0) {
						inputMode = modeNormal;
						selectedIndex = messages.size() - 1;
						advanceSelection();
						voiceSelected = false;
					}
					break;
				case modeEmoji:
					if (messages.size() > 0) {
						inputMode = modeNormal;
						selectedIndex = messages.size() - 1;
						advanceSelection();
						emojiSelected = false;
					}
				}
			} else if (action == Canvas.DOWN) {
				switch (inputMode) {
				case modeNormal:
					if (messages.size() == 0) {
						break;
					}
					current = (FileListItem) messages.elementAt(selectedIndex);
					// The mirror of Up: scroll 20 px, or at the last message move focus to the
					// voice button, or step down and scroll the new bubble up by its overflow plus
					// 10. A bottom of 260 with bottomLimit 240 subtracts 30.
					if (current.getTop() + current.getHeight() > bottomLimit) {
						scrollDelta -= 20;
					} else if (selectedIndex == messages.size() - 1) {
						if (bubbleExpanded) {
							anchorPending = true;
							bubbleCollapsed = true;
						}
						bubbleExpanded = false;
						markSelection();
						selectionSaved = false;
						inputMode = modeVoice;
						voiceSelected = true;
						selectedIndex = -1;
					} else {
						markSelection();
						if (selectedIndex < messages.size() - 1) {
							++selectedIndex;
						}
						if (messages.size() > 0) {
							FileListItem next = (FileListItem) messages
									.elementAt(selectedIndex);
							if (next.getTop() + next.getHeight() > bottomLimit) {
								scrollDelta -= next.getTop() + next.getHeight()
										- bottomLimit + 10;
							}
						}
					}
					break;
				case modeText:
					// Down cycles focus through text, voice and emoji and back to text.
					inputMode = modeVoice;
					textSelected = false;
					voiceSelected = true;
					break;
				case modeVoice:
					inputMode = modeEmoji;
					voiceSelected = false;
					emojiSelected = true;
					break;
				case modeEmoji:
					inputMode = modeText;
					emojiSelected = false;
					textSelected = true;
				}
			} else if (action == Canvas.LEFT) {
				// Left and Right cycle through the buttons in the drawn order voice, emoji, text,
				// wrapping at either end.
				if (inputMode == modeVoice) {
					inputMode = modeText;
					voiceSelected = false;
					textSelected = true;
				} else if (inputMode == modeEmoji) {
					inputMode = modeVoice;
					emojiSelected = false;
					voiceSelected = true;
				} else if (inputMode == modeText) {
					inputMode = modeEmoji;
					textSelected = false;
					emojiSelected = true;
				}
			} else if (action == Canvas.RIGHT) {
				if (inputMode == modeVoice) {
					inputMode = modeEmoji;
					voiceSelected = false;
					emojiSelected = true;
				} else if (inputMode == modeEmoji) {
					inputMode = modeText;
					emojiSelected = false;
					textSelected = true;
				} else if (inputMode == modeText) {
					inputMode = modeVoice;
					textSelected = false;
					voiceSelected = true;
				}
			} else if (action == Canvas.FIRE) {
				switch (inputMode) {
				case modeNormal:
					if (messages.size() == 0) {
						break;
					}
					selectedMessage = (FileListItem) messages.elementAt(selectedIndex);
					switch (selectedMessage.itemType) {
					// Plays a voice item when nothing was playing. Fire on the item already
					// playing stops it, or restarts it once it has finished. Fire on another item
					// stops the old one first. playingMessage points at the selected item
					// afterwards in each case.
					case 8:
						if (playingMessage == null) {
							stopAllPlayback();
							selectedMessage.loading = true;
							prepareAudio(selectedMessage);
							lastTickTime = System.currentTimeMillis();
							playbackTicking = true;
							screen.paused = true;
						} else if (playingMessage.seq == selectedMessage.seq) {
							if (selectedMessage.loading) {
								AudioPlayer.reset();
								selectedMessage.loading = false;
								stopPlayback();
							} else {
								stopAllPlayback();
								selectedMessage.loading = true;
								prepareAudio(selectedMessage);
								lastTickTime = System.currentTimeMillis();
								playbackTicking = true;
								screen.paused = true;
							}
						} else {
							AudioPlayer.reset();
							playingMessage.loading = false;
							stopPlayback();
							selectedMessage.loading = true;
							prepareAudio(selectedMessage);
							lastTickTime = System.currentTimeMillis();
							playbackTicking = true;
							screen.paused = true;
						}
						playingMessage = selectedMessage;
						break;
					case 1:
						// Expands a collapsed text bubble when none is open and scrolls up early
						// so its expanded bottom ends at bottomLimit; otherwise collapses the open
						// one.
						if (!bubbleExpanded && selectedMessage.collapsed) {
							bubbleExpanded = true;
							bubbleCollapsed = false;
							anchorPending = true;
							lastSelectedIndex = selectedIndex;
							if (messages.size() > 0) {
								FileListItem expanding = (FileListItem) messages
										.elementAt(selectedIndex);
								if (expanding.getTop() + expanding.getExpandedHeight() > bottomLimit) {
									scrollDelta -= expanding.getTop() + expanding.getExpandedHeight()
											- bottomLimit;
								}
							}
						} else {
							if (bubbleExpanded) {
								selectionSaved = false;
								anchorPending = true;
								bubbleCollapsed = true;
							}
							bubbleExpanded = false;
						}
					}
					break;
				case modeText:
					openTextBox();
					break;
				case modeVoice:
					// Fire on the voice button toggles recording here only where
					// DeviceProfile.isSamsungModel is set; elsewhere the press already did it.
					if (DeviceProfile.isSamsungModel) {
						if (!voiceEnabled) {
							dialog.show("提示", "对不起，您的手机不支持Q信录音功能！"
									, "确定", null,
									ID_UNSUPPORTED, this);
						} else {
							toggleRecording();
						}
					}
					break;
				case modeEmoji:
					screen.setScreen(new EmojiPickerScreen(AppController.getInstance().getChatScreen()), false);
					screen.paused = false;
				}
			}
		}

		keyPending = false;
	}

	/**
	 * Saves the index the selection leaves from, once until selectionSaved is cleared.
	 */
	private void markSelection() {
		if (!selectionSaved) {
			selectionSaved = true;
			lastSelectedIndex = selectedIndex;
		}
	}

	/**
	 * Asks for a repaint for every event code and ignores the data.
	 */
	public void onEvent(int code, Vector data) {
		screen.repaintArea();
	}

	public void onFailure(int code, String message) {
	}

	/**
	 * Acts on the confirmed dialog, found through its request code. Deleting one message removes
	 * just its record, along with its audio path for voice items. Deleting the last message
	 * removes the whole conversation and puts focus on the text button.
	 */
	public void onItemChanged(Object source, int index) {
		if (dialog.getRequestCode() == ID_DELETE_CHAT) {
			selectedMessage = (FileListItem) messages.elementAt(selectedIndex);
			if (messageCount > 1) {
				if (selectedMessage.getItemType() != 8) {
					DownloadQueue.getInstance().removeItem(
							selectedMessage.conversationId,
							selectedMessage.getStoreKey(),
							selectedMessage.getRecordId());
				} else {
					DownloadQueue.getInstance().removeItemWithAudio(
							selectedMessage.conversationId,
							selectedMessage.getStoreKey(),
							selectedMessage.getRecordId(),
							selectedMessage.path);
				}
			} else if (messages.size() == 1) {
				MessageManager.getInstance().removeConversation(
						selectedMessage.conversationId);
				inputMode = modeText;
				selectedIndex = -1;
				textSelected = true;
			}

			refresh();
		} else if (dialog.getRequestCode() == ID_DELETE_ALL) {
			// Removes the conversation through the selected message, so it uses selectedIndex when
			// messageCount is not zero.
			if (messageCount != 0) {
				selectedMessage = (FileListItem) messages
						.elementAt(selectedIndex);
				MessageManager.getInstance().removeConversation(
						selectedMessage.conversationId);
			}

			inputMode = modeText;
			selectedIndex = -1;
			textSelected = true;
		} else if (dialog.getRequestCode() == ID_CLEAR_STORE) {
			MessageStore.loaded = false;
			MessageStore.getInstance().deleteMessageStore(
					MessageStore.maxRecords);
		} else if (dialog.getRequestCode() == ID_RESET_LOADED) {
			MessageStore.loaded = false;
		} else if (dialog.getRequestCode() == ID_FRIEND_ADDED) {
			mainMenu.removeById(cmdAddFriend);
			statusText = contact.phone;
			AppController.getInstance().getFriendListScreen()
					.reloadFriends();
			AppController.getInstance().getChatManager()
					.reloadList();

			for (int i = 0; i < ContactStore.contacts.size(); ++i) {
				FriendItem entry = (FriendItem) ContactStore.contacts.elementAt(i);
				if (entry.getPhoneNumber() == Long.parseLong(this.contact.phone)) {
					contact.name = entry.getName();
				}
			}
		}
		dialog.clear();
	}

	/**
	 * The other dialog button: clears the delete prompts, and for ID_CLEAR_STORE also resets
	 * MessageStore.loaded.
	 */
	public void onSelect(Object source) {
		if (dialog.getRequestCode() == ID_DELETE_CHAT) {
			dialog.clear();
		} else if (dialog.getRequestCode() == ID_DELETE_ALL) {
			dialog.clear();
		} else if (dialog.getRequestCode() == ID_CLEAR_STORE) {
			MessageStore.loaded = false;
			dialog.clear();
		} else if (dialog.getRequestCode() == ID_UNSUPPORTED) {
		}
	}

	public void onAction(Object source) {
	}

	public void onStart() {
	}

	public void onStateChanged(int state) {
	}

	/**
	 * Counts playback seconds up to limit + 1 and then ends the countdown; a limit of 4 goes 0 to
	 * 5 and resets on the next tick. With a limit of -1, the first tick ends it and playerUpdate
	 * ends the audio.
	 */
	private void tickCountdown(int limit) {
		if (countdown <= limit) {
			long now = System.currentTimeMillis();
			// Advances once a whole second has passed; a late repaint still advances it by one.
			if ((now - lastTickTime) / 1000L >= 1L) {
				lastTickTime = now;
				++countdown;
			}
		} else {
			countdown = 0;
			playbackTicking = false;
			screen.paused = false;
			recording = false;
		}
	}

	/**
	 * Counts recording seconds up to limit, steps once more without waiting, and on the next tick
	 * ends the recording and sends it.
	 */
	private void tickRecording(int limit) {
		if (countdown <= limit) {
			long now = System.currentTimeMillis();
			if (countdown < limit) {
				if ((now - lastTickTime) / 1000L >= 1L) {
					lastTickTime = now;
					++countdown;
				}
			} else {
				++countdown;
			}
		} else {
			// The send thread is started before the flags are cleared, so the tick that passes the
			// limit ends the recording only once.
			sendRecording();
			countdown = 0;
			playbackTicking = false;
			screen.paused = false;
			recording = false;
		}

	}

	/**
	 * Clears only the countdown state; callers reset AudioPlayer themselves first.
	 */
	private void stopPlayback() {
		countdown = 0;
		playbackTicking = false;
		screen.paused = false;
	}

	/**
	 * Starts a FlushThread given this screen, so paint and key handling do not wait on it.
	 */
	private void sendRecording() {
		new FlushThread(this).start();
	}

	/**
	 * Acts only once some message has been selected; it resets the player and clears the loading
	 * flag on both the selected and the playing item.
	 */
	private void stopAllPlayback() {
		if (selectedMessage != null) {
			AudioPlayer.reset();
			selectedMessage.loading = false;
			if (playingMessage != null) {
				playingMessage.loading = false;
			}

			stopPlayback();
		}
	}


	protected boolean hitVoiceButton(int x, int y) {
		if (voiceButton == null) {
			return false;
		} else {
			return voiceButton.contains(x, y);
		}
	}

	protected boolean hitEmojiButton(int x, int y) {
		if (emojiButton == null) {
			return false;
		} else {
			return emojiButton.contains(x, y);
		}
	}

	protected boolean hitTextButton(int x, int y) {
		if (textButton == null) {
			return false;
		} else {
			return textButton.contains(x, y);
		}
	}

	/**
	 * Matches the ban icon as paintCallOverlay draws it, centered on the screen; shift binds
	 * looser than minus, so left is (width - icon width) / 2.
	 */
	private boolean hitCenterCircle(int x, int y) {
		int left = super.width - super.icons.getBanIcon().getWidth() >> 1;
		int top = super.height - super.icons.getBanIcon().getHeight() >> 1;
		int panelWidth = super.icons.getBanIcon().getWidth();
		int panelHeight = super.icons.getBanIcon().getHeight();
		return recording && new Rect(left, top, panelWidth, panelHeight).contains(x, y);
	}

	/**
	 * Dims the screen and draws the icons, prompt and seconds counter. The last icon is clipped so
	 * that less of it shows as the countdown grows. With a 40 px icon and countdownMax 20, each
	 * second hides 2 px, so at countdown 5 only the bottom 30 px remain.
	 */
	protected void paintCallOverlay(Graphics graphics) {
		UiDraw.drawTranslucentRect(graphics, 0, 0, MainCanvas.getInstance()
				.getWidth(), MainCanvas.getInstance().getHeight());
		graphics.drawImage(super.icons.getBanIcon(), super.width / 2, super.height / 2,
				3);
		graphics.drawImage(super.icons.getMicphoneIcon(), super.width / 2, super.height
				/ 2 - 15, 3);
		graphics.setColor(3176862);
		graphics.drawString("请说话", super.width / 2, super.height / 2 + 20, 17);
		graphics.setColor(4694479);
		graphics.drawString(String.valueOf(countdown), super.width / 2,
				super.height / 2 + 40, 17);
		graphics.setClip(super.width / 2 - super.icons.getMakeFeng2Icon().getWidth() / 2,
				super.height / 2 - 15 + super.icons.getMakeFeng2Icon().getHeight() / 2
						- (countdownMax - countdown)
						* (super.icons.getMakeFeng2Icon().getHeight() / countdownMax),
				super.icons.getMakeFeng2Icon().getWidth(),
				(countdownMax - countdown)
						* (super.icons.getMakeFeng2Icon().getHeight() / countdownMax));
		graphics.drawImage(super.icons.getMakeFeng2Icon(), super.width / 2,
				super.height / 2 - 15, 3);
	}

	/**
	 * The box takes 50 characters, and commandAction tells its three commands apart by label.
	 */
	private void openTextBox() {
		inputBox = new TextBox("输入文字内容", "", 50, TextField.ANY);
		inputBox.addCommand(new Command("确定", Command.OK, 1));
		inputBox.addCommand(new Command("返回", Command.BACK, 1));
		inputBox.addCommand(new Command("粘贴", Command.ITEM, 1));
		inputBox.setCommandListener(this);
		screen.showDisplayable(inputBox, true);
	}

	public void onMenuSelected(int command) {
		switch (command) {
		case cmdPlay:
			selectedMessage = (FileListItem) messages.elementAt(selectedIndex);
			switch (selectedMessage.itemType) {
			case 8:
				// Same choices as Fire on a voice item, except that choosing the item already
				// playing restarts it instead of stopping it.
				if (playingMessage == null) {
					stopAllPlayback();
					selectedMessage.loading = true;
					prepareAudio(selectedMessage);
					lastTickTime = System.currentTimeMillis();
					playbackTicking = true;
					screen.paused = true;
				} else if (playingMessage.seq == selectedMessage.seq) {
					stopAllPlayback();
					selectedMessage.loading = true;
					prepareAudio(selectedMessage);
					lastTickTime = System.currentTimeMillis();
					playbackTicking = true;
					screen.paused = true;
				} else {
					AudioPlayer.reset();
					playingMessage.loading = false;
					stopPlayback();
					selectedMessage.loading = true;
					prepareAudio(selectedMessage);
					lastTickTime = System.currentTimeMillis();
					playbackTicking = true;
					screen.paused = true;
				}
				playingMessage = selectedMessage;
			}
			break;
		case cmdStop:
			selectedMessage = (FileListItem) messages.elementAt(selectedIndex);
			if (selectedMessage.loading) {
				AudioPlayer.reset();
				selectedMessage.loading = false;
				stopPlayback();
			}
			playingMessage = selectedMessage;
			break;
		case cmdCopy:
			selectedMessage = (FileListItem) messages.elementAt(selectedIndex);
			// Copy keeps the content for the text box's Paste command.
			clipboardText = selectedMessage.getContent();
			break;
		case slot4:
		default:
			break;
		case cmdResend:
			selectedMessage = (FileListItem) messages.elementAt(selectedIndex);
			// Resend starts a different helper thread for each item type.
			switch (selectedMessage.itemType) {
			case 1:
				new InviteRetryThread(this).start();
				break;
			case 8:
				new VoiceResendThread(this).start();
				break;
			case 12:
				new InviteSendThread(this).start();
			}
			break;
		case cmdDelete:
			dialog.show("提示", "确定删除对话？", "确定", "取消", ID_DELETE_CHAT,
					this);
			break;
		case cmdDeleteAll:
			dialog.show("提示", "确定删除全部对话？", "确定", "取消", ID_DELETE_ALL,
					this);
			break;
		case cmdAddFriend:
			// The contact's phone string is parsed as a number, and the dialog that follows
			// reports whether the save worked.
			if (ContactStore.getInstance().addContact(Long.parseLong(contact.phone))) {
				dialog.show("提示", "添加成功", "确定", null,
						ID_FRIEND_ADDED, this);
			} else {
				dialog.show("提示", "联系人保存失败，请重试", "确定",
						null, ID_FRIEND_FAILED, this);
			}
		}

	}

	/**
	 * Matches commands by label. Confirm with non-empty text stores it in draftText and starts the
	 * send thread before clearing the box. Paste appends clipboardText and keeps the first 50
	 * characters, so 45 typed plus 10 pasted keep 50.
	 */
	public void commandAction(Command command, Displayable displayable) {
		String label = command.getLabel();
		if (label.equals("确定")) {
			if (!inputBox.getString().equals("")) {
				draftText = inputBox.getString();
				launchTask(1);
				inputBox.setString("");
			}

			screen.setScreen(this, false);
		} else if (label.equals("返回")) {
			screen.setScreen(this, false);
		} else if (label.equals("粘贴")) {
			String combined = new StringBuffer().append(
					inputBox.getString()).append(clipboardText).toString();
			String limited = "";
			if (combined.length() > 50) {
				limited = combined.substring(0, 50);
			} else {
				limited = combined;
			}

			inputBox.setString(limited);
		}

	}

	/**
	 * Task 1 sends the draft text and task 12 starts a GroupInviteThread; other codes do nothing.
	 */
	public void launchTask(int task) {
		switch (task) {
		case 1:
			new SendTextThread(this).start();
			break;
		case 12:
			new GroupInviteThread(this).start();
		}

	}

	/**
	 * Walks selectedIndex to the end of the list. For each bubble whose bottom, after the scroll
	 * so far, passes bottomLimit, it scrolls up by the overflow plus 10; a bottom of 250 with
	 * bottomLimit 240 subtracts 20. It ends on the last index, and a selectedIndex of -1 stays -1.
	 */
	void advanceSelection() {
		if (bubbleExpanded) {
			anchorPending = true;
			bubbleCollapsed = true;
			lastSelectedIndex = selectedIndex;
		}
		if (messages.size() <= 0) {
			return;
		}

		while (selectedIndex < messages.size() && selectedIndex >= 0) {
			FileListItem item = (FileListItem) messages.elementAt(selectedIndex);
			++selectedIndex;
			if (item.getTop() + item.getHeight() + scrollDelta > bottomLimit) {
				scrollDelta -= item.getTop() + item.getHeight() + scrollDelta
						- bottomLimit + 10;
			}
		}

		if (selectedIndex > messages.size() - 1) {
			--selectedIndex;
		}
	}

	/**
	 * Reloads the list and relinks the playing clip to its new item by seq, stopping playback when
	 * it is gone. It then selects the last message, or keeps -1 while focus is on the toolbar, and
	 * wakes the screen runner.
	 */
	public void refresh() {
		loadMessages();
		if (playingMessage != null && playingMessage.itemType == 8
				&& playingMessage.loading) {
			boolean found = false;

			for (int i = 0; i < messages.size(); ++i) {
				FileListItem item = (FileListItem) messages.elementAt(i);
				if (item.seq == playingMessage.seq) {
					item.loading = true;
					playingMessage = item;
					found = true;
					break;
				}
			}

			if (!found) {
				stopAllPlayback();
			}
		}

		selectedIndex = messages.size() - 1;
		advanceSelection();
		if (inputMode != modeNormal) {
			selectedIndex = -1;
		}

		screen.wakeUpRunner();
	}

	public FriendItem getContact() {
		return contact;
	}

	public void setContact(FriendItem contact) {
		this.contact = contact;
	}

	/**
	 * Static accessors through which the helper threads reach this screen's private state.
	 */
	static PttController getCallManager(ChatScreen screen) {
		return screen.callManager;
	}

	static void sendCurrent(ChatScreen screen) {
		screen.sendMessageData();
	}

	static FileListItem getSelectedOf(ChatScreen screen) {
		return screen.selectedMessage;
	}

	static String getDraftOf(ChatScreen screen) {
		return screen.draftText;
	}

	// Sends the voice data in 600-byte packets, followed by a closing packet.
	private void sendMessageData() {
		String[] recipients = new String[] { String.valueOf(this.contact.getPhoneNumber()) };
		// Registers the whole clip and returns the id used as base id and status key; data packets
		// are numbered from id + 1.
		long messageId = MessageManager.getInstance().sendBinaryMessage(true, String.valueOf(SessionKeyStore.getInstance().getUserId()), recipients, selectedMessage.data, 0, 0);
		int chunkSize = 600;
		byte[] chunk = new byte[chunkSize];
		byte offset = 0;
		int baseId = (int) messageId;
		short sequence = 0;
		boolean sent = false;
		int packetId = (int) (messageId + 1L);
		long result = 0L;
		// One chunk per started 600 bytes of the payload (the clip without its 6-byte header).
		int chunkCount = (selectedMessage.data.length - 6 + chunkSize - 1) / chunkSize;
		long receiver = this.contact.getPhoneNumber();
		// Resets the read position so readBytes starts at the first payload byte.
		position = 0;

		for (int i = 0; i < chunkCount; ++i) {
			int read = readBytes(chunk, offset, chunkSize);
			if (read < 0) {
				break;
			}

			// Each data packet has type 0 and a rising sequence number; readBytes always fills the
			// chunk from index 0.
			MessageManager.getInstance().sendRaw(receiver, packetId, baseId, sequence, (byte) 0, chunk, 0, read);
			if (result < 0L) {
				DownloadQueue.getInstance().changeItemState(messageId, MessageManager.STATUS_FAILED);
				return;
			}

			++sequence;
			++packetId;
			sent = true;
		}

		if (sent) {
			// A final type 1 packet with no data carries the message id and the sequence after the
			// last chunk, and its result sets the item's state to sent or failed.
			result = MessageManager.getInstance().sendRaw(receiver, (int) messageId, baseId, sequence, (byte) 1, null, 0, 0);
			if (result < 0L) {
				DownloadQueue.getInstance().changeItemState(messageId, MessageManager.STATUS_FAILED);
			} else {
				DownloadQueue.getInstance().changeItemState(messageId, MessageManager.STATUS_SENT);
			}
		}
	}

	private int position;

	public int readBytes(byte[] buffer, int offset, int length) {
		boolean finished = false;
		// Called once per packet; position carries on from the previous call, so each call
		// returns the next slice of the payload.
		byte[] payload = this.copyPayload();
		if (null == payload || payload.length == 0) {
			return -1;
		}

		int remaining = payload.length - position;
		// The wait branch runs only when the rebuilt payload is non-empty and remaining is not
		// positive; the exact chunk count in sendMessageData never reads past the end.
		if (remaining <= 0 && (finished || remaining <= 0)) {
			if (finished) {
				return -1;
			}

			synchronized (this) {
				try {
					this.wait(2000L);
				} catch (InterruptedException e) {
					return -2;
				}
			}

			return this.readBytes(buffer, offset, length);
		}

		// Returns at most length bytes, so a 1,300-byte payload goes out as 600, 600 and 100.
		int count = remaining < length ? remaining : length;
		System.arraycopy(payload, position, buffer, 0, count);
		position += count;
		return count;
	}

	/**
	 * Returns the clip bytes after their first six, the payload that is sent, as a new array on
	 * each call.
	 */
	private byte[] copyPayload() {
		if (null != selectedMessage.data
				&& selectedMessage.data.length != 0) {
			int size = selectedMessage.data.length - 6;
			byte[] data = new byte[size];
			System.arraycopy(selectedMessage.data, 6, data, 0, size);
			return data;
		} else {
			return null;
		}
	}

	/**
	 * Shows the bar only when the content is taller than the track from topMargin to toolbarY; a
	 * 200 px track and 400 px of content give a 100 px thumb.
	 */
	private void updateScrollState() {
		showScrollBar = false;
		if (messages.size() > 0) {
			FileListItem first = (FileListItem) messages.elementAt(0);
			FileListItem last = (FileListItem) messages.elementAt(messages.size() - 1);
			int contentLen = last.getTop() + last.getHeight() - first.getTop();
			if (contentLen > toolbarY - topMargin) {
				showScrollBar = true;
				scrollTrackLen = toolbarY - topMargin;
				scrollContentLen = last.getTop() + last.getHeight() - first.getTop();
				scrollBarHeight = scrollTrackLen * scrollTrackLen
						/ scrollContentLen;
			}
		}

	}

	/**
	 * Acts only when the clip had no known duration: at end of media it clears the loading flags,
	 * unregisters, resets the player and the countdown, and repaints.
	 */
	public void playerUpdate(Player player, String event, Object eventData) {
		if (audioLength < 0 && event == "endOfMedia") {
			if (selectedMessage != null) {
				selectedMessage.loading = false;
			}
			if (playingMessage != null) {
				playingMessage.loading = false;
			}
			AudioPlayer.removeListener(this);
			AudioPlayer.reset();
			stopPlayback();

			screen.repaintArea();
		}
	}
}
