/*
 * Presents an account field, a password field and a remember-password check box, moves focus among
 * them by keys or touch, and starts a login. Editing happens in a native TextBox from showTextBox,
 * and commandAction copies its text into the field picked by focusIndex, so focus must be set
 * before the box opens. doLogin checks that both fields are non-empty, shows the cache sync screen
 * and starts a LoginThread, which reads the fields through the static accessors. initLayout
 * creates the fields and loads saved values from RmsStorage, so it has to run before painting or
 * input.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class LoginScreen extends MenuScreen implements IntCallback,
		CommandListener {
	private StaticTextField accountField, passwordField;
	private TextBox textBox;
	private Alert alert;
	private PopupPanel dialog = new PopupPanel();//弹出对话框
    /**
     * Field geometry set by initLayout; fieldX leaves room for the labels drawn at x 20.
     */
    private int fieldWidth = 0; 
    private int fieldX = 0;
	private int focusIndex = 0;
	/**
	 * One flag per focus position: 0 is the account field, 1 the password field and 2 the check
	 * box. Key handling leaves only the focused one true.
	 */
	private boolean[] checkedItems = new boolean[] {true,false,false};
    /**
     * Toggled by FIRE or a tap on the check box, and saved to RmsStorage on each login attempt.
     */
    private boolean rememberPassword = true; 
	private int accountY = 0;
	private int passwordY = 0;
	private String savedAccount = null, savedPassword = null;
	/**
	 * Request code of the empty-field error dialog; applyNumberDialogId marks the confirmation
	 * that leaves the application.
	 */
	private final int dialogId = PopupPanel.allocateId(); 
	private static final int applyNumberDialogId = PopupPanel.allocateId();
	public void initLayout() {
		// e.g. width 240 and sampleCharWidth 12 give fieldX 56 and fieldWidth 164, so the fields
		// end at 220, 20 pixels from the right edge.
		fieldWidth = screen.getWidth() - 2 * 20 - 3 * UiMetrics.sampleCharWidth;
		fieldX = 20 + 3 * UiMetrics.sampleCharWidth;

		accountY = topBarHeight + 20;
		// The password field sits 15 pixels below the account field, and the check box sits the
		// same gap below the password field.
		passwordY = accountY + StaticTextField.fieldHeight + 15;

		// initialize values from the saved account records
		if (RmsStorage.loadBoolean(196609)) {
			// Reached only when the boolean record is set; otherwise both saved values stay null
			// and the fields start empty.
			savedAccount = RmsStorage.loadString(196610);
			savedPassword = RmsStorage.loadString(196611);
		}
		// The remember flag is read whether or not saved credentials were loaded.
		rememberPassword = RmsStorage.loadBoolean(196612);
		// textfields
		StaticTextField.setColors(0xfdac00, 0xffffff, 0x3484c4, 0xfdca00, 0xc4c4c4,0xf0f0f0,0xc4c4c4);
		// Length limits 13 and 16 match the TextBox limits used in showTextBox.
		accountField = new StaticTextField(null == savedAccount ? "" : savedAccount, 13,StaticTextField.modeNumeric);
		passwordField = new StaticTextField(null== savedPassword? "" : savedPassword, 16,
				StaticTextField.modePassword);

		accountField.setFont(font);
		passwordField.setFont(font);

		accountField.setPositionAndWidth(fieldX, accountY, fieldWidth);
		passwordField.setPositionAndWidth(fieldX, passwordY, fieldWidth);
	}

	
	public void onEvent(int event, Vector param) {
	}

	public void onFailure(int error, String message) {
	}

	protected void paintContent(Graphics g) {
		g.setColor(0xF5F7F8);
		g.fillRect(0, 0, width, height);

		g.setFont(font);
		
		setMode(5);
		drawTabs(g);
		
		g.setColor(0x5D5D5D);
		// Each label is centred vertically against its field by half the difference between field
		// height and font height.
		g.drawString("\u5e10\u53f7:", 20, accountY +( StaticTextField.fieldHeight-fontHeight)/2, Graphics.LEFT
					| Graphics.TOP);
		g.drawString("\u5bc6\u7801:", 20, passwordY + ( StaticTextField.fieldHeight-fontHeight)/2, Graphics.LEFT
					| Graphics.TOP);
		accountField.paint(checkedItems[0], g);
		passwordField.paint(checkedItems[1], g);
		UiDraw.drawCheckBox(rememberPassword, checkedItems[2], fieldX,passwordY + StaticTextField.fieldHeight + 15,  fieldWidth, "\u8bb0\u4f4f\u5bc6\u7801", fontHeight, g);
		
		if (dialog.isVisible()) {
			dialog.paint(height - barHeight, g);
			drawSoftKeys(dialog.getLeftButtonText(), dialog.getRightButtonText(), g);
		} else {
			drawSoftKeys("\u8fd4\u56de","\u767b\u5f55", g);
		}
	}

  
	public boolean handleEvent(InputEvent event) {
		int eventId = event.getEventType();
		int keyCode = event.wParam;
		int gameKey = screen.getGameAction(keyCode);

		switch (eventId) {
		case InputEvent.KEY_PRESSED:
			onKeyPressed(keyCode, gameKey);
			break;
		case InputEvent.KEY_RELEASED:
			handleKeyAction(keyCode, gameKey);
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
		default:
			break;
		}
		return false;
	}

	/**
	 * Set by a key press and cleared once the release is handled, so a release without a matching
	 * press is dropped.
	 */
	private boolean keyPending  = false;
	public void onKeyPressed(int keyCode, int gameAction) {
		keyPending = true;
	}

	private void handleKeyAction(int keyCode, int gameAction) {
		// The pairing check is skipped when DeviceProfile.isSamsungModel is set.
		if(!DeviceProfile.isSamsungModel && !keyPending){
			return;
		}
		
		if (dialog.isVisible()) {
			dialog.handleKey(keyCode);
		} else {
			if (screen.isOkKey(keyCode)) {
				screen.setScreen(AppController.getInstance().getSyncHome(), false);
			} else if (screen.isBackKey(keyCode)) {
				doLogin();
				RmsStorage.saveBoolean(196612, rememberPassword);
			} else if (gameAction == Canvas.UP) {
				if (focusIndex > 0) {
					focusIndex--;
				}
			} else if (gameAction == Canvas.DOWN) {
				// Focus stays within 0 to 2, so UP at 0 and DOWN at 2 do nothing.
				if (focusIndex < 2) {
					focusIndex++;
				}
			} else if (gameAction == Canvas.LEFT) {
				if(AppController.loggedIn||FriendListScreen.qTabState == 0||ProfileCardScreen.state == 1){
					RmsStorage.addCountAndTime("switchQTab",1,System.currentTimeMillis());
					screen.setScreen(AppController.getInstance().getChatManager(), true);
				}else
					screen.setScreen(AppController.getInstance().getQqEnableScreen(), false);
			} else if (gameAction == Canvas.RIGHT) {
				screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
			} else if (gameAction == Canvas.FIRE) {
				switch (focusIndex) {
				case 0:
				case 1:
					// Passes true for the account field, so the box gets the matching title,
					// length limit and input constraint.
					showTextBox(0 == focusIndex);
					break;
				case 2:
					rememberPassword = !rememberPassword;
					break;
				default:
					break;
				}
			}
			// Also runs after keys that switch screens, so the highlight always follows
			// focusIndex.
			for (int i = 0; i < checkedItems.length; i++) {
				checkedItems[i] = false;
			}
			checkedItems[focusIndex] = true;
		}
		keyPending = false;
	}

	/**
	 * Hit band of the check box: as wide as the fields and one field height tall, starting 15
	 * pixels below the password field, where paintContent draws it.
	 */
	private boolean isRememberArea(int x,int y){
		return x >= fieldX && x < fieldX+fieldWidth && y >= passwordY + StaticTextField.fieldHeight + 15 && y < passwordY + StaticTextField.fieldHeight + 15 + StaticTextField.fieldHeight;
	}
	/**
	 * Touch start sets this and a drag clears it, so a release acts only when the pointer did not
	 * move.
	 */
	private boolean pointerPending = false;
	/**
	 * Touch start only moves the highlight and focusIndex; the action for the touched item runs on
	 * release.
	 */
	protected boolean onPointerReleased(int x, int y) {
		pointerPending = true;
		if (dialog.isVisible()) {
			return true;
		}
		if (accountField.getBounds().contains(x, y)) {
			focusIndex = 0;
			checkedItems[0] = true;
			checkedItems[1] = false;
			checkedItems[2] = false;
		} else if (passwordField.getBounds().contains(x, y)) {
			focusIndex = 1;
			checkedItems[0] = false;
			checkedItems[1] = true;
			checkedItems[2] = false;
		} else if (isRememberArea(x,y)) { 
			focusIndex = 2;
			checkedItems[0] = false;
			checkedItems[1] = false;
			checkedItems[2] = true;
        } 
		return false;
	}
	protected boolean onPointerDragged(int x, int y) {
		 pointerPending = false;
		return false;
	}
	protected boolean onPointerPressed(int x, int y) {
		if(!pointerPending)
			return true;
		
		if (dialog.isVisible()) {
			if (isInLeftArea(x, y)) {
				dialog.handleKey(MainCanvas.confirmKeyCodes[0]);
			} else if (isInRightArea(x, y)) {
				dialog.handleKey(MainCanvas.cancelKeyCodes[0]);
			}
		} else if (isInLeftArea(x, y)) { 
			screen.setScreen(AppController.getInstance().getSyncHome(), false);
		} else if (isInRightArea(x, y)) {
			// The right soft-key area logs in and stores the remember flag, the same as the back
			// key.
			doLogin();
			RmsStorage.saveBoolean(196612, rememberPassword);
		} else if (accountField.getBounds().contains(x, y)) {
			showTextBox(true);
		} else if (passwordField.getBounds().contains(x, y)) {
			showTextBox(false);
		} else  if (isRememberArea(x,y)) { 
			rememberPassword = !rememberPassword;
        }else if (isInside(x, y, 0, 0, width/3, topBarHeight)) {
			screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
		} else if (isInside(x, y, width/3, 0, width/3, topBarHeight)) {
			if(AppController.loggedIn||FriendListScreen.qTabState == 0||ProfileCardScreen.state == 1){
				RmsStorage.addCountAndTime("switchQTab",1,System.currentTimeMillis());
				screen.setScreen(AppController.getInstance().getChatManager(), true);
			}else
				screen.setScreen(AppController.getInstance().getQqEnableScreen(), false);
		}
		pointerPending = false;
		return false;
	}

	// login button pressed
	public void doLogin() {
		// When either value is empty or null, an error dialog is shown instead of a login.
		// Otherwise the cache sync screen is attached to the engine, shown and given a status
		// text. The login then runs on a LoginThread, so this call returns at once.
		String account = accountField.getText();
		String password = passwordField.getText();
		if (account == null || password == null || account.equals("")
				|| password.equals("")) {
			// When another screen is current, the login screen is shown first so the dialog
			// appears over it.
			if (screen.getScreen() instanceof CacheSyncScreen) {
				dialog.show("\u9519\u8bef",
						"\u5e10\u53f7\u6216\u5bc6\u7801\u683c\u5f0f\u9519\u8bef,\u8bf7\u91cd\u65b0\u8f93\u5165", "\u786e\u5b9a", null,
						 dialogId, this);
			} else {
				screen.setScreen(AppController.getInstance().getLoginScreen(),
						true);
				dialog.show("\u9519\u8bef",
						"\u5e10\u53f7\u6216\u5bc6\u7801\u683c\u5f0f\u9519\u8bef,\u8bf7\u91cd\u65b0\u8f93\u5165", "\u786e\u5b9a", null,
						 dialogId, this);
			}
			return;
		}

		// switch to task display
		AppController.getInstance().getEngine().attach(
				AppController.getInstance().getCacheSyncScreen());
		AppController.getInstance().canvas.setScreen(
				AppController.getInstance().getCacheSyncScreen(), true);

		AppController.getInstance().getCacheSyncScreen().setStatusText("\u6b63\u5728\u767b\u5f55...");
		
		// do login
		new LoginThread(this).start();
	}

	/**
	 * Each call builds a fresh empty TextBox, so the whole value is retyped. PHONENUMBER
	 * constrains the account box and PASSWORD masks the password box, and commandAction receives
	 * the box's commands.
	 */
	private void showTextBox(boolean accountTextBox) {
		textBox = new TextBox(accountTextBox ? "\u8bf7\u8f93\u5165QQ\u5e10\u53f7" : "\u8bf7\u8f93\u5165QQ\u5bc6\u7801",
				"", accountTextBox ? 13 : 16,
				accountTextBox ? TextField.PHONENUMBER : TextField.PASSWORD);
		textBox.addCommand(new Command("\u786e\u5b9a", Command.OK, 1));
		textBox.addCommand(new Command("\u8fd4\u56de", Command.BACK, 1));
		textBox.setCommandListener(this);
		screen.showDisplayable(textBox, false);
	}

	/**
	 * Item 0 returns to the sync home; item 1 asks for confirmation under applyNumberDialogId, and
	 * the answer is handled in onItemChanged.
	 */
	public void onMenuSelected(int item) {
		switch(item){
		case 0:
			screen.setScreen(AppController.getInstance().getSyncHome(), false);
			break;
		case 1:	
			dialog.show("\u63d0\u793a", "\u7533\u8bf7QQ\u53f7\u7801\u5c06\u9000\u51fa\u8f6f\u4ef6,\u662f\u5426\u786e\u8ba4\u9000\u51fa?", "\u786e\u5b9a", "\u53d6\u6d88", applyNumberDialogId, this);
			break;
		default:
			break;
		}
	}

	public void onSelect(Object item) {
		if (dialog.getRequestCode() == applyNumberDialogId) {
			dialog.clear();
		}
	}

	public void onAction(Object item) {
	}

	/**
	 * Confirming the apply-number dialog opens a fixed URL through platformRequest and exits even
	 * if it cannot be opened; confirming the error dialog only dismisses it.
	 */
	public void onItemChanged(Object item, int action) {
		if (dialog.getRequestCode() == applyNumberDialogId) {
			try {
				screen.midlet.platformRequest("http://3g.qq.com/forward.jsp?bid=40&g_q=4");
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			AppController.getInstance().exit();
		} else if (dialog.getRequestCode() == dialogId) {
			dialog.clear();
		}
	}

	/**
	 * Commands are matched by label text, so the labels must equal those added in showTextBox;
	 * focusIndex decides which field receives the text.
	 */
	public void commandAction(Command c, Displayable d) {
		String text = c.getLabel();
		if (text.equals("\u786e\u5b9a")) {
			if (focusIndex == 0) {
				// An account shorter than five characters shows an info alert for three seconds
				// and clears the box.
				if (textBox.getString().length() < 5) {
					alert = new Alert("\u63d0\u793a", "\u8bf7\u8f93\u5165\u6b63\u786eQQ\u5e10\u53f7", null,
							AlertType.INFO);
					alert.setTimeout(3000);
					screen.showDisplayable(alert, true);
					textBox.setString("");
				} else {
					// A changed account clears the password field, so the previous account's
					// password is not kept with it.
					if (!textBox.getString().equals(accountField.getText())) {
						passwordField.setText("");
					}
					accountField.setText(textBox.getString());
					textBox.setString("");
					screen.setScreen(this, true);
				}
			} else if (focusIndex == 1) {
				passwordField.setText(textBox.getString());
				textBox.setString("");
				screen.setScreen(this, true);
			} 
		} else if (text.equals("\u8fd4\u56de")) {
			screen.setScreen(this, true);
		}
	}

	/**
	 * LoginThread reads both fields through these accessors when it runs, so it sends whatever
	 * text they hold at that moment.
	 */
	static StaticTextField getAccountField(LoginScreen loginScreen) {
		return loginScreen.accountField;
	}

	static StaticTextField getPasswordField(LoginScreen loginScreen) {
		return loginScreen.passwordField;
	}
}
