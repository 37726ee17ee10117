/*
 * Prompts for a real name and saves it as the user's own card, then opens the friend list.
 * Wrapped, centred title and hint text are drawn around a single name field. FIRE or a tap on the
 * field opens an LCDUI TextBox prefilled with the current name, and its OK command copies the text
 * back into the field. Finishing with the OK key or the left soft-key area sets finished, saves
 * the card through RmsStorage, sends the name as a profile item, initializes the friend list
 * screen and switches to it. Any key press or pointer event sets the static state to 1.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Prompts for a real name and saves it as the user's own card, then opens the friend list.
 */
public class ProfileCardScreen extends MenuScreen implements CommandListener {
	private String realName = "";

	private Vector titleLines = new Vector();

	private Vector hintLines = new Vector();

	private final int textAnchor = 20;

	// 字体高度
	private final int lineHeight;

	private final int lineStep;

	// 内容中心y坐标
	private int contentCenterY;

	private PopupPanel dialog;

	// 标题填充文字
	private String congratsText;

	private StaticTextField nameField;

	private String hintText;

	private TextBox nameBox;

	private final int waitId;

	public static byte state = 0;

	private long userId;

	private int titleWidth;

	private int hintWidth;

	// 标题垂直方向位置
	private int titleTop;

	private int fieldWidth;

	private int labelX;

	private boolean keyPressed;

	public static boolean finished;

	/**
	 * Wraps both texts to the screen width minus 40 minus paddingSmall. It records each text's
	 * widest line so that paintContent can centre the block, and places the label and field around
	 * the vertical centre.
	 */
	public ProfileCardScreen() {
		this.lineHeight = this.font.getHeight();
		this.lineStep = this.lineHeight + 2;
		this.dialog = new PopupPanel();
		this.congratsText = "\u606D\u559C\u60A8\u6210\u529F\u6FC0\u6D3BQ\u4FE1\uFF0C\u8BF7\u5B8C\u5584\u4E2A\u4EBA\u540D\u7247\u3002";
		this.nameField = new StaticTextField(
				"\u8BF7\u586B\u5199\u771F\u5B9E\u59D3\u540D",
				40, StaticTextField.modeText);
		this.hintText = "\u5B8C\u6210\u540E\u81EA\u52A8\u8DF3\u8F6CQ\u4FE1\u597D\u53CB\u754C\u9762,\u8D76\u5FEB\u627EQ\u53CB\u53D1\u8D77Q\u804A\u5427!";
		this.waitId = PopupPanel.allocateId();
		this.titleTop = 65;
		this.fieldWidth = 150;
		this.keyPressed = false;
		this.titleLines = GraphicsUtil.wrapText(congratsText, font, screen
				.getWidth() - 40 - UiMetrics.paddingSmall);
		for (int i = 0; i < titleLines.size(); i++) {
			char[] seg = (char[]) titleLines.elementAt(i);
			String txt = new String(seg);
			int w = font.stringWidth(txt);
			// The widest wrapped line sets the x that centres every line of the block, so all
			// lines share one left edge.
			if (w > titleWidth) {
				titleWidth = w;
			}
		}
		this.hintLines = GraphicsUtil.wrapText(hintText, font, screen
				.getWidth() - 40 - UiMetrics.paddingSmall);
		for (int i = 0; i < hintLines.size(); i++) {
			char[] seg = (char[]) hintLines.elementAt(i);
			String txt = new String(seg);
			int w = font.stringWidth(txt);
			if (w > hintWidth) {
				hintWidth = w;
			}
		}
		this.contentCenterY = height / 2;
		// This overrides the earlier value of 65 and places the title 50 px above the centre line.
		this.titleTop = contentCenterY - 50;
		// Centres the label plus the 150 px field. For example, a width of 240 and a label 36 px
		// wide give (240 - 150 - 36) / 2 = 27.
		this.labelX = (width - fieldWidth
				- font
						.stringWidth("\u59D3\u540D\uFF1A")) / 2;
		// The field starts 5 px to the right of labelX plus the width of the string measured here,
		// on the centre line.
		this.nameField.setPositionAndWidth(labelX
				+ font
						.stringWidth("\u624B\u673A\u53F7")
				+ 5, contentCenterY, fieldWidth);
		setTitle("\u5B8C\u5584\u540D\u7247");
		ContactStore.getInstance().load();
	}

	protected void paintContent(Graphics g) {
		g.setColor(0xf5f7f8);
		g.fillRect(0, 0, width, height);
		setMode(3);
		this.drawTabs(g);
		g.setColor(0x588296);
		for (int i = 0; i < titleLines.size(); i++) {
			char[] seg = (char[]) titleLines.elementAt(i);
			FontDrawing.drawChars(seg, 0, seg.length, (width - titleWidth)
					/ 2, titleTop + i * lineStep, textAnchor, g);
		}
		g.drawString(
				"\u59D3\u540D\uFF1A",
				labelX, contentCenterY, 0);
		nameField.paint(true, g);
		g.setColor(0x588296);
		g.drawLine(15, contentCenterY + 40, width - 15,
				contentCenterY + 40);
		for (int i = 0; i < hintLines.size(); i++) {
			char[] seg = (char[]) hintLines.elementAt(i);
			FontDrawing.drawChars(seg, 0, seg.length, (width - hintWidth)
					/ 2, contentCenterY + 43 + i * lineStep,
					textAnchor, g);
		}
		// When the dialog is open, its labels are drawn over the finish key.
		this.drawSoftKeys("\u5B8C\u6210", "", g);
		if (dialog.isVisible()) {
			dialog.paint(height - barHeight, g);
			this.drawSoftKeys(dialog.getLeftButtonText(), dialog
					.getRightButtonText(), g);
		}
	}

	public void onKeyPress(int code, int actionCode) {
		keyPressed = true;
		state = 1;
	}

	/**
	 * Acts only after a press seen on this screen, except on Samsung models, where the state is
	 * set here as well.
	 */
	private void handleKey(int code, int actionCode) {
		if (!DeviceProfile.isSamsungModel && !keyPressed)
			return;
		if (DeviceProfile.isSamsungModel) {
			state = 1;
		}
		if (dialog.isVisible()) {
			dialog.handleKey(code);
		} else if (screen.isOkKey(code)) {
			// The card is saved and sent before the friend list screen is initialized and shown.
			ProfileCardScreen.finished = true;
			submitName();
			AppController.getInstance().getFriendListScreen().init();
			screen.setScreen(AppController.getInstance().getFriendListScreen(), true);
		} else if (screen.isBackKey(code)) {

		} else if (actionCode == Canvas.FIRE) {
			// The placeholder text counts as no name, so the TextBox opens empty rather than
			// showing the placeholder.
			if (nameField.getText().equals(
					"\u8BF7\u586B\u5199\u771F\u5B9E\u59D3\u540D")) {
				realName = "";
			} else {
				realName = nameField.getText();
			}
			showNameBox();
		}
		keyPressed = false;
	}

	/**
	 * Saves the card with the entered name, or with an empty name when the field still holds the
	 * placeholder. The user id goes in as a string and the other fields are empty.
	 */
	private void submitName() {
		String name = nameField.getText();
		userId = SessionKeyStore.getInstance().getUserId();
		if (name.equals("\u8BF7\u586B\u5199\u771F\u5B9E\u59D3\u540D")) {
			RmsStorage.saveMyCard("", userId + "", "", "", "");
		} else {
			RmsStorage.saveMyCard(name, userId + "", "", "", "");
		}
		Vector msgs = new Vector();

		// One item of type 0 holds the name. getBytes uses the platform default encoding.
		UsrInfo userInfo = new UsrInfo();
		userInfo.type = 0;
		// The typed text, including the placeholder, is sent as bytes in the value field.
		userInfo.value = name.getBytes();
		msgs.addElement(userInfo);
		MessageManager.getInstance().sendProfile(msgs);
	}

	/**
	 * Handles only key presses, key releases and pointer releases; the release goes to
	 * onPointerPressed. This always returns false.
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

		case InputEvent.POINTER_RELEASED:
			onPointerPressed(e.wParam, e.lParam);
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * An open dialog takes the tap first, then the name field (opens the TextBox), then the left
	 * soft-key area (finishes).
	 */
	protected boolean onPointerPressed(int x, int y) {
		state = 1;
		if (dialog.isVisible()) {
			dialog.handlePointer(x, y);
		} else if (nameField.getBounds().contains(x, y)) {
			if (nameField.getText().equals(
					"\u8BF7\u586B\u5199\u771F\u5B9E\u59D3\u540D")) {
				realName = "";
			} else {
				realName = nameField.getText();
			}
			showNameBox();
		} else if (isInLeftArea(x, y)) {
			ProfileCardScreen.finished = true;
			submitName();
			AppController.getInstance().getFriendListScreen().init();
			screen.setScreen(AppController.getInstance().getFriendListScreen(), true);
		}
		return false;
	}

	/**
	 * The TextBox limit of 40 matches the StaticTextField's size. Both commands send control back
	 * through commandAction.
	 */
	private void showNameBox() {
		nameBox = new TextBox(
				"\u8BF7\u8F93\u5165\u59D3\u540D", realName, 40,
				TextField.ANY);
		nameBox.addCommand(new Command("\u786E\u5B9A", Command.OK, 1));
		nameBox.addCommand(new Command("\u8FD4\u56DE",
				Command.BACK, 1));
		nameBox.setCommandListener(this);
		screen.showDisplayable(nameBox, false);
	}

	/**
	 * The command is found by comparing its label with the labels given in showNameBox. Both paths
	 * return to this screen, but only OK copies the text.
	 */
	public void commandAction(Command cmd, Displayable disp) {
		String label = cmd.getLabel();
		if (label.equals("\u786E\u5B9A")) {
			this.userId = SessionKeyStore.getInstance().getUserId();
			if (nameBox != null) {
				nameField.setText(nameBox.getString());
			}
			screen.setScreen(this, false);
		} else if (label.equals("\u8FD4\u56DE")) {
			screen.setScreen(this, false);
		}
	}

	public void onItemChanged(Object source, int index) {
		if (dialog.getRequestCode() == waitId) {
			dialog.clear();
		}
	}
}
