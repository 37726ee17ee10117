/*
 * Builds the contacts sync home screen: three stacked icon buttons (upload, download, manage), a
 * wrapped hint text, a soft-key menu and a confirmation popup, with taps on the top bar switching
 * to other tabs. Input arrives through handleEvent, and actions are deferred to the second half of
 * each gesture: key presses only arm a flag that the key release consumes, and pointer press arms
 * a flag that a drag clears and the pointer release consumes. Button choices go through fireButton
 * to onSelectMode, menu choices to onMenuSelected, and popup answers to onItemChanged or onSelect,
 * each keyed by the popup's request code.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CallLogSyncScreen extends MenuScreen implements ScreenCallback, IntCallback {
	private Menu menu;
	private Button uploadButton;
	private Button downloadButton;
	private Button manageButton;

	
	public static int initCount = 0;
	private int selectedIndex = 0;

	private static Image uploadIcon = null;
	private static Image downloadIcon = null;

	private Image manageIcon = null;

	private int gap = 0;
	private Vector buttons = new Vector();

	private PopupPanel popup = new PopupPanel();

	private String upgradeUrl = null;

	/**
	 * Request codes stored with each popup.show call so the answer callbacks can tell which popup
	 * was confirmed.
	 */
	private final static int exitConfirmId = PopupPanel.allocateId();
	private final static int upgradeId = PopupPanel.allocateId();
	private final static int exitId = PopupPanel.allocateId();
	private final static int feedbackId = PopupPanel.allocateId();
	private final static int exitCancelId = PopupPanel.allocateId();

	private final int menuAccount = 1;
	private final int itemTwo = 2;
	private final int menuLog = 3;
	private final int menuHelp = 4;
	private final int menuFeedback = 5;
	private final int itemSix = 6;

	/**
	 * Set before switching screens (syncAction by the account item, syncMode by the upload and
	 * download buttons).
	 */
	public static int syncAction = 0;
	public static int syncMode = 0;

	private final int textX = 15;
	private Vector hintLines = new Vector();
	private final Font font;
	private final int fontHeight;
	private final int lineStep;
	
	private int buttonHeight;
	public static boolean enabled = true;
	
	private boolean keyPressed = false;
	private boolean pointerDown = false;

	public CallLogSyncScreen() {
		font = FontDrawing.proportionalFontSmall;
		fontHeight = font.getHeight();
		lineStep = fontHeight + 2;
		
		uploadIcon = AppUtil.loadImage("/upload.png");
		downloadIcon = AppUtil.loadImage("/download.png");
		// The wrap width leaves textX on both sides plus a small padding, matching the x offset
		// used when drawing.
		hintLines = GraphicsUtil.wrapText("温馨提示:\n目前不支持SIM卡同步,请先将SIM卡通讯录复制到手机", font, screen.getWidth() - textX * 2 - UiMetrics.paddingSmall);
		manageIcon = AppUtil.loadImage("/network_operation.png");

		menu = new Menu(2);
		menu.addItem(new MenuItem("帐号设置", menuAccount, this, 0));
		menu.addItem(new MenuItem("查看日志", menuLog, this, 0));
		menu.addItem(new MenuItem("使用帮助", menuHelp, this, 0));
		menu.setPosition(0, screen.getHeight() - barHeight - menu.getHeight() + 2);
		// Leaves room for five font lines below the buttons and splits the rest evenly, e.g. (320
		// - 40 - 30 - 16*5) / 3 = 56 pixels per button.
		buttonHeight = (screen.getHeight() - topBarHeight - barHeight - font.getHeight()*5) / 3; 

		uploadButton = new Button(uploadIcon, 0, this, "上传通讯录");
		uploadButton.setSize(screen.getWidth(), buttonHeight);
		uploadButton.setLocation(0, topBarHeight + gap);
		uploadButton.setChecked(true);
		buttons.addElement(uploadButton);

		downloadButton = new Button(downloadIcon, 1, this, "下载通讯录");
		downloadButton.setSize(screen.getWidth(), buttonHeight);
		downloadButton.setLocation(0, topBarHeight + uploadButton.getHeight() + gap);

		buttons.addElement(downloadButton);
		manageButton = new Button(manageIcon, 2, this, "管理网络通讯录");
		manageButton.setSize(screen.getWidth(), buttonHeight);
		// All buttons share buttonHeight, so twice the download height places this one directly
		// under the download button.
		manageButton.setLocation(0, topBarHeight + downloadButton.getHeight() * 2 + gap);
		buttons.addElement(manageButton);
		
	}

	protected void paintContent(Graphics g) {
		g.setColor(0xF5F7F8);
		g.fillRect(0, 0, width, height);
		
		// Mode 5 is set on every paint before drawTabs renders the top bar.
		setMode(5);
		drawTabs(g);

		for (int i = 0; i < buttons.size(); i++) {
			((Button) buttons.elementAt(i)).paint(g);
		}
		
		g.setColor(0x588396);
		for(int i = 0; i < hintLines.size(); i++){
			char[] line = (char[])hintLines.elementAt(i);
			// Hint text starts 5 pixels below the last button, since all buttons share
			// buttonHeight.
			FontDrawing.drawChars(line,0,line.length,textX,topBarHeight+5+buttons.size()*buttonHeight+i*lineStep + gap,20,g);
		}
		
		// The popup takes precedence over the menu, and the soft-key labels follow whichever layer
		// is on top.
		if (popup.isVisible()) {
			popup.paint(height - barHeight, g);
			drawSoftKeys(popup.getLeftButtonText(), popup.getRightButtonText(), g);
		} else if (menu.isVisible()) {
			menu.paint(g);
			drawSoftKeys("选择", "取消", g);
		} else {
			drawSoftKeys("菜单", "退出", g);
		}
	}

	public void onKeyPressed(int keyCode, int gameAction) {
		keyPressed = true;
	}

	/**
	 * Runs on key release; unless the device is a Samsung model, a release with no matching press
	 * since the last handled key is ignored.
	 */
	private void handleKey(int keyCode, int gameAction) {
		if(!DeviceProfile.isSamsungModel && !keyPressed)
			return;
		if (popup.isVisible()) {
			popup.handleKey(keyCode);
		} else if (menu.isVisible()) {
			menu.handleKey(keyCode);
		} else {
			if (screen.isOkKey(keyCode)) {
				menu.setVisible(true);
			} else if (screen.isBackKey(keyCode)) {
					popup.show("提示", "确定要退出吗?", "确定", "取消", exitConfirmId, this);
				
			} else if (gameAction == screen.UP) {
				if(selectedIndex>0)
					selectedIndex--;
			} else if (gameAction == screen.DOWN) {
				// selectedIndex is clamped to 0..2, one per button.
				if(selectedIndex<2)
					selectedIndex++;
			} else if (gameAction == screen.FIRE) {
				fireButton((Button) buttons.elementAt(selectedIndex));
			} else if (gameAction == screen.LEFT) {
				if (AppController.loggedIn || FriendListScreen.qTabState == 0 || ProfileCardScreen.state == 1) {
					RmsStorage.addCountAndTime("switchQTab", 1, System.currentTimeMillis());
					screen.setScreen(AppController.getInstance().getChatManager(), true);
				} else{
					screen.setScreen(AppController.getInstance().getQqEnableScreen(),false);
				}
			}else if (gameAction == screen.RIGHT) {
				screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
			}
		   // After any key on the plain screen, only the selected button stays checked, so the
		   // highlight follows selectedIndex.
		   for(int i=0;i<buttons.size();i++){
				((Button) buttons.elementAt(i)).setChecked(false);
			}
			((Button) buttons.elementAt(selectedIndex)).setChecked(true);
		}
		keyPressed = false;
	}

	private void fireButton(Button button) {
		ScreenCallback owner = button.getOwner();
		if (owner != null)
			owner.onSelectMode(button.getIndex());
	}

	public boolean handleEvent(InputEvent ie) {
		int gameAction = screen.getGameAction(ie.wParam);
		switch (ie.getEventType()) {
		case InputEvent.KEY_PRESSED:
			onKeyPressed(ie.wParam, gameAction);
			break;
		case InputEvent.KEY_RELEASED:
			handleKey(ie.wParam, gameAction);
			break;
		case InputEvent.POINTER_PRESSED:
			// Pointer press is routed to onPointerReleased and pointer release to
			// onPointerPressed; the first only arms and highlights, the second performs the
			// action.
			onPointerReleased(ie.wParam, ie.lParam);
			break;
		case InputEvent.POINTER_DRAGGED:
			onPointerDragged(ie.wParam, ie.lParam);
			break;
		case InputEvent.POINTER_RELEASED:
			onPointerPressed(ie.wParam, ie.lParam);
			break;
		}
		return false;
	}

	/**
	 * Called on pointer press: sets pointerDown, then updates the highlight only when no popup or
	 * menu is open and y lies strictly inside the buttons' vertical span.
	 */
	protected boolean onPointerReleased(int x, int y) {
		pointerDown = true;
		if(popup.isVisible()){
			return true ;
		}
		
		if (menu.isVisible()) {
			if (menu.getBounds().contains(x, y))
				menu.onPointerReleased(x, y);
			return true;
		}
		
		// Taps on or above the first button's top edge, or on or below the last button's bottom
		// edge, leave the selection unchanged.
		if (y <= ((Button) buttons.elementAt(0)).getBounds().y || y >= ((Button) buttons.lastElement()).getBounds().y + ((Button) buttons.lastElement()).getBounds().height) {
			
			return true;
		}
		
		for(int i = 0; i < buttons.size(); i++){
			Button button = (Button) buttons.elementAt(i);
			button.setChecked(false);
			if (button.getBounds().contains(x, y)){
				button.setChecked(true);
				selectedIndex = i;
			}
				
		}
		
		return false;

	}

	protected boolean onPointerDragged(int x, int y) {
		// A drag clears the armed press, so releasing after a drag does nothing.
		pointerDown = false;
		if (menu.isVisible())
			menu.onPointerDragged(x, y);
		return false;
	}

	protected boolean onPointerPressed(int x, int y) {
		// Acts only if a POINTER_PRESSED event arrived since the last drag or handled tap. The
		// flag is cleared on exit, so each POINTER_PRESSED allows one action.
		if(!pointerDown)
			return true;
		if (popup.isVisible()) {
			if (isInLeftArea(x, y))
				popup.handleKey(MainCanvas.confirmKeyCodes[0]);
			else if (isInRightArea(x, y))
				popup.handleKey(MainCanvas.cancelKeyCodes[0]);
		} else if (menu.isVisible()) {
			if (menu.getBounds().contains(x, y)) {
				menu.onPointerPressed(x, y);
			} else {
				// With the menu open, a left soft-key tap confirms the current item, while any
				// other tap outside the menu just closes it.
				if (isInLeftArea(x, y)) {
					menu.handleKey(MainCanvas.confirmKeyCodes[0]);
				} else if (isInRightArea(x, y)) {
					menu.setVisible(false);
				} else {
					menu.setVisible(false);
				}
			}
		} else {
			if (isInLeftArea(x, y)) {
				menu.setVisible(true);
			} else if (isInRightArea(x, y)) {
				popup.show("提示", "确定要退出吗?", "确定", "取消", exitConfirmId, this);
			}else if (isInside(x, y, 0, 0, width/3, topBarHeight)) {	
				screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
			} else if (isInside(x, y, width/3, 0, width/3, topBarHeight)) {
				// The chat tab opens when logged in or either tab state allows it, counting the
				// switch in record storage; otherwise the enable screen is shown.
				if (AppController.loggedIn || FriendListScreen.qTabState == 0 || ProfileCardScreen.state == 1) {
					RmsStorage.addCountAndTime("switchQTab", 1, System.currentTimeMillis());
					screen.setScreen(AppController.getInstance().getChatManager(), true);
				}else {
					screen.setScreen(AppController.getInstance().getQqEnableScreen(), false);
				}
			} else
				for(int i=0;i<buttons.size();i++){	
					Button button = (Button) buttons.elementAt(i);
					if (button.getBounds().contains(x,y))
						fireButton(button);
				}
		}
		pointerDown = false;
		return false;
	}

	public void onEvent(int id, Vector params) {
		switch (id) {
		// The first parameter is kept as the upgrade address that a confirmed upgrade popup opens;
		// every event, matched or not, ends with a repaint.
		case 1001: { // new version available
			upgradeUrl = params.elementAt(0).toString();
			popup.show("提示", "QQ同步助手1.1最新版本发布,邀你抢先体验,立即升级?", "立即升级", "下一次", upgradeId, this);
			break;
		}
		default:
			break;
		}
		screen.repaintArea();
	}

	public void onFailure(int id, String error) {
	}

	public void onMenuSelected(int flag) {

		switch (flag) {
		case menuAccount: {
			syncAction = 0;
			// The engine loader runs only on the first account selection; initCount stays above
			// zero afterwards.
			if(initCount==0)
			{ 
				AppController.getInstance().getEngine().getLoader().load();
				initCount++;
			}
			screen.setScreen(AppController.getInstance().getLoginScreen(), true);
			break;
		}
		case menuLog: {
			LogScreen logScreen = AppController.getInstance().getLogScreen();
			screen.setScreen(logScreen, true);
			break;
		}
		case menuHelp: {
			Settings.viewMode = Settings.MODE_MAIN;
			screen.setScreen(AppController.getInstance().getSettingsScreen(), true);
			break;
		}
		// Asks for confirmation because confirming opens the buildQqUrl address and exits the
		// application.
		case menuFeedback: {
			popup.show("提示", "反馈问题将退出软件，是否确认退出？        欢迎加入客服Q群:123456789", "确定", "取消", feedbackId, this);
			break;
		}
		default:
			break;
		}


	}

	/**
	 * The address embeds the engine's account id and the request string from RequestUtil as the
	 * cfrom parameter.
	 */
	public static String buildQqUrl() {
		String accountId = AppController.getInstance().engine.getAccountId();
		String from = RequestUtil.buildRequest();
		String url = "http://pt.3g.qq.com/i/k/" + accountId + "?cfrom=" + from;
		return url;
	}

	public void onSelectMode(int id) {
		switch (id) {
		case 0: {
			// Upload and download share the sync mode screen, distinguished only by syncMode 0 or
			// 1.
			syncMode = 0;
			screen.setScreen(AppController.getInstance().getSyncModeScreen(), true);
			break;
		}
		case 1: {
			syncMode = 1;
			screen.setScreen(AppController.getInstance().getSyncModeScreen(), true);
			break;
		}
		case 2: {
			// A new guide screen is created on each selection rather than reused.
			screen.setScreen(new PcQqGuideScreen(), true);
			break;
		}
		default:
			break;
		}
	}

	public void onItemChanged(Object oldItem, int index) {
		// Dispatches on the code of the last popup shown; each branch ends by exiting the
		// application, even when platformRequest throws.
		if (popup.getRequestCode() == exitConfirmId) {
			AppController.getInstance().exit();
		} else if (popup.getRequestCode() == upgradeId) {
			try {
				screen.midlet.platformRequest(upgradeUrl);
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			AppController.getInstance().exit();
		} else if (popup.getRequestCode() == feedbackId) {
			try {
				screen.midlet.platformRequest(buildQqUrl());
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			AppController.getInstance().exit();
		}
	}

	public void onSelect(Object item) {
		if (popup.getRequestCode() == exitId) {
			AppController.getInstance().exit();
		}
		if (popup.getRequestCode() == exitCancelId) {
			AppController.getInstance().exit();
		}
		// The popup is cleared after any selection, whether or not its code caused an exit.
		popup.clear();
	}

	public void onAction(Object item) {
	}

	/**
	 * The icons are static, so they hold whatever the most recently constructed instance loaded.
	 */
	public static Image getUploadIcon() {
		return uploadIcon;
	}

	public static Image getDownloadIcon() {
		return downloadIcon;
	}

}
