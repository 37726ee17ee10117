/*
 * Runs phone-number activation: a manual form with phone and code fields and two buttons, or, once
 * a code is submitted, an "activating" view with the logo and a wrapped notice. Key and pointer
 * input enters through handleEvent and changes focusedControl. Editing a field opens a TextBox
 * whose commands return through commandAction. Sending a code calls
 * MessageManager.requestActivationCode and activating calls checkActivationCode; replies come back
 * through onResult and showCodeError. Each popup carries a static request id, and the two dialog
 * callbacks branch on that id to close, retry, update or exit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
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
 * In the constructor it registers itself with MessageManager twice, through setStateListener and
 * setActivationListener, and it also acts as the listener for every dialog it shows.
 */
public class ActivateScreen extends MenuScreen implements ActivationListener, Completion, LoginResultCallback, CommandListener {
   /**
    * Starts at 0, or at 1 when a stored login phone number is prefilled. Arrow keys keep it within
    * 0..3, and pointer hits set it directly.
    */
   private int focusedControl = 0;
   /**
    * Replaced by a new TextBox on each openInputBox call. commandAction writes its text back into
    * the field that focusedControl names, so focus must stay put while the editor is showing.
    */
   private TextBox editor;
   private LabelButton sendButton = new LabelButton("获取验证码");
   private LabelButton confirmButton = new LabelButton("     激  活     ");
   /**
    * Cleared when an activation check is sent. While false, the activate action and all arrow
    * navigation do nothing.
    */
   private boolean inputEnabled = true;
   private StaticTextField phoneField = new StaticTextField("请输入手机号", 11, StaticTextField.modeNumeric);
   private StaticTextField codeField = new StaticTextField("请输入验证码", 4, StaticTextField.modeNumeric);
   /**
    * Holds char[] lines from GraphicsUtil.wrapText of noticeText, drawn below the separator in the
    * activating view. It is emptied whenever the screen moves on to ProfileCardScreen.
    */
   private Vector textLines = new Vector();
   private final int textMargin = 20;
   private String statusText = "激活失败，请手动激活";
   /**
    * Static, so the last attempted number outlives this instance. It is overwritten from the phone
    * field on every send or activate attempt, even an invalid one.
    */
   public static String phoneNumber = "";
   private String noticeText = "Q信功能通过网络发送消息，除产生少量流量外完全免费，请放心使用。";
   private PopupPanel dialog = new PopupPanel();
   private Form form = null;
   private Command sendCommand = new Command("发送", Command.OK, 1);
   private Command backCommand = new Command("返回", Command.BACK, 1);
   private TextField phoneTextField = null;
   private TextField codeTextField = null;
   private Image logoImage = null;
   // ids telling which dialog the user answered
   private static final int confirmActivateId;
   private static final int networkErrorId;
   private static final int errorDialogId;
   private static final int codeErrorId;
   private static final int phoneErrorId;
   private static final int updateOptionalId;
   private static final int updateForcedId;
   private static final int codeMismatchId;
   private Image brandImage;
   private int inputWidth;
   private int contentBottom;
   private int logoTop;
   private int logoX;
   private String activatingText;
   private final int lineHeight;
   private final int lineSpacing;
   /**
    * Picks the view that paintContent draws. It turns true after checkActivationCode and goes back
    * to false only when the code-mismatch dialog is answered in onItemChanged.
    */
   private boolean activating;
   /**
    * Set by a key press and cleared at the end of handleKey, so a release without a press is
    * ignored.
    */
   private boolean keyPressed;
   private int brandX;
   private int brandY;
   private int lineMargin;
   private int labelX;
   private int phoneY;
   private int codeY;

   /**
    * Field positions are derived in sequence, so later values use earlier ones: phoneY comes from
    * brandY and the font height, codeY from phoneY, and the buttons sit 40 below codeY.
    */
   public ActivateScreen() {
      this.inputWidth = 150;
      this.logoTop = 50;
      this.logoX = this.screen.getWidth() / 2;
      this.activatingText = "激活中，请稍候...";
      this.lineHeight = this.font.getHeight();
      this.lineSpacing = this.lineHeight + 2;
      this.keyPressed = false;
      this.brandY = 70;
      this.lineMargin = 18;
      this.phoneY = 120;
      this.codeY = 160;
      MessageManager.getInstance().setStateListener(this);
      this.brandImage = AppUtil.loadImage("/Qxin.png");
      this.logoImage = AppUtil.loadImage("/logo.png");
      // The wrap width removes 40, twice textMargin, so a line drawn at x = 20 leaves a matching
      // right margin, less paddingSmall.
      this.textLines = GraphicsUtil.wrapText(this.noticeText, this.font, this.screen.getWidth() - 40 - UiMetrics.paddingSmall);
      // Worked example: width 240, status text 150 wide and image 30 wide gives (240 - 150 + 30) /
      // 2 - 20 = 40.
      this.brandX = (this.width - this.font.stringWidth(this.statusText) + this.brandImage.getWidth()) / 2 - 20;
      this.phoneY = this.brandY + this.font.getHeight() + 20;
      this.codeY = this.phoneY + 33;
      // Centres the label plus the 150-pixel input. With width 240 and a 48-pixel label, labelX =
      // (240 - 150 - 48) / 2 = 21, and each field starts 5 past the label's end.
      this.labelX = (this.width - this.inputWidth - this.font.stringWidth("手机号")) / 2;
      // Splits the width left over after both buttons into three equal gaps. With width 240 and
      // buttons 90 and 100 wide the gap is 16, so the x values passed are 16 + 45 = 61 and 90 + 32
      // + 50 = 172.
      int buttonSpace = (this.screen.getWidth() - this.sendButton.getWidth() - this.confirmButton.getWidth()) / 3;
      this.sendButton.setPosition(buttonSpace + (this.sendButton.getWidth() >> 1), this.codeY + 40);
      this.confirmButton.setPosition(this.sendButton.getWidth() + (buttonSpace << 1) + (this.confirmButton.getWidth() >> 1), this.codeY + 40);
      this.phoneField.setPositionAndWidth(this.font.stringWidth("手机号") + this.labelX + 5, this.phoneY, this.inputWidth);
      this.codeField.setPositionAndWidth(this.font.stringWidth("验证码") + this.labelX + 5, this.codeY, this.inputWidth);
      // The separator line of the activating view; the "activating" text is drawn 30 pixels above
      // it and the notice lines just below.
      this.contentBottom = this.logoTop + this.logoImage.getHeight() + this.font.getHeight() + 25;

      try {
         MessageManager.getInstance().setActivationListener(this);
         // With a stored login number, the number is prefilled, focus moves to the code field and
         // the "rmshandactiv" store is deleted. A connection is attempted only if none is open; if
         // it fails, the fields shift to x = label width + 15 and the network dialog opens.
         if (LoginInfo.phoneNumber != null) {
            this.focusedControl = 1;
            this.phoneField.setText(LoginInfo.phoneNumber);
            RmsStorage.deleteStore("rmshandactiv");
            SocketClient socketClient = new SocketClient();
            if (!SocketClient.connected && socketClient != null && !MessageManager.getInstance().startConnect()) {
               this.phoneField.setPositionAndWidth(this.font.stringWidth("手机号") + 15, this.phoneY, this.inputWidth);
               this.codeField.setPositionAndWidth(this.font.stringWidth("验证码") + 15, this.codeY, this.inputWidth);
               this.dialog.show("提示", "网络异常，请确认网络设置是否正确！", "确定", null, networkErrorId, this);
            }
         }
      } catch (Throwable e) {
      }

   }

   private void drawActivating(Graphics g) {
      this.setMode(3);
      this.setTitle("激活Q信");
      this.drawTabs(g);
      g.setColor(5800598);
      // Anchor 17 is HCENTER | TOP, so logoX, the screen centre, is the logo's horizontal middle.
      g.drawImage(this.logoImage, this.logoX, this.logoTop, 17);
      int textWidth = this.font.stringWidth("激活中，请稍候...");
      int x = (this.width - textWidth) / 2;
      g.drawString(this.activatingText, x, this.contentBottom - 30, 20);
      g.drawLine(15, this.contentBottom, this.screen.getWidth() - 15, this.contentBottom);

      for(int i = 0; i < this.textLines.size(); ++i) {
         char[] line = (char[])this.textLines.elementAt(i);
         FontDrawing.drawChars(line, 0, line.length, this.textMargin, this.contentBottom + 3 + i * this.lineSpacing, 20, g);
      }

      // No soft-key labels are shown while activating. OK on the activate button then does
      // nothing, because inputEnabled is false.
      this.drawSoftKeys("", "", g);
   }

   protected void paintContent(Graphics g) {
      g.setColor(16119800);
      g.fillRect(0, 0, this.width, this.height);
      if (this.activating) {
         this.drawActivating(g);
      } else {
         this.drawManual(g);
      }

      // The dialog is painted last, over either view, and its button labels replace the soft keys
      // drawn by the view.
      if (this.dialog.isVisible()) {
         this.dialog.paint(this.height - barHeight, g);
         this.drawSoftKeys(this.dialog.getLeftButtonText(), this.dialog.getRightButtonText(), g);
      }

   }

   public void onKeyPressed(int keyCode, int gameAction) {
      this.keyPressed = true;
   }

   private void handleKey(int keyCode, int actionCode) {
      // Key events act only after a press has been flagged by onKeyPressed (event 257 arrives
      // before 258), unless the device is a Samsung model. The flag is cleared at the end of this
      // method, so every key needs its own press.
      if (!DeviceProfile.isSamsungModel && !this.keyPressed) {
         return;
      }

      // While a dialog is showing, every key goes to it and focus does not move.
      if (this.dialog.isVisible()) {
         this.dialog.handleKey(keyCode);
      } else if (this.screen.isOkKey(keyCode)) {
         // focusedControl means: 0 is the phone field, 1 is the code field, 2 is the send-code button,
         // 3 is the activate button. Pointer handling and drawManual use the same mapping.
         switch(this.focusedControl) {
         case 0:
            this.openInputBox();
            break;
         case 1:
            this.openInputBox();
            break;
         case 2:
            // Connectivity is checked first; when the connection fails, the phone number is
            // neither read nor validated.
            if (!SocketClient.connected && !MessageManager.getInstance().startConnect()) {
               this.dialog.show("提示", "网络异常，请确认网络设置是否正确！", "确定", null, errorDialogId, this);
               this.screen.repaintArea();
               return;
            }

            phoneNumber = this.phoneField.getText();
            // Valid means 11 characters starting with "1". An 11-character number starting with 2,
            // or a 10-character one, gets the phone error.
            if (phoneNumber != null && phoneNumber.length() != 0 && phoneNumber.length() == 11 && phoneNumber.startsWith("1") && !phoneNumber.equals("")) {
               MessageManager.getInstance().requestActivationCode(Long.parseLong(this.phoneField.getText()));
               // Answering this dialog through onItemChanged saves the phone via
               // RmsStorage.saveHandActive and exits; through onSelect it only closes.
               this.dialog.show("提示", "激活码已经通过短信下发，是否保存程序当前状态并退出程序查看激活码？", "确定", "取消", confirmActivateId, this);
            } else {
               this.dialog.show("提示", "手机号输入不正确！", "确定", "", phoneErrorId, this);
               this.screen.repaintArea();
            }

            this.screen.repaintArea();
            break;
         case 3:
            // When inputEnabled is false, for example while a check is pending, the activate
            // button ignores OK.
            if (this.inputEnabled) {
               String code = this.codeField.getText();
               phoneNumber = this.phoneField.getText();
               if (phoneNumber != null && phoneNumber.length() != 0 && phoneNumber.length() == 11 && phoneNumber.startsWith("1")) {
                  if (code != null && code.length() != 0 && code.length() == 4) {
                     // With no open connection, the code-error dialog is shown rather than the
                     // network dialog, and nothing is sent.
                     if (!SocketClient.connected) {
                        this.dialog.show("提示", "验证码输入错误！", "确定", "", codeErrorId, this);
                        this.inputEnabled = true;
                        this.screen.repaintArea();
                        break;
                     }

                     // inputEnabled stays false after checkActivationCode until showCodeError or a new
                     // screen re-enables it. This blocks a second submission and all tab movement.
                     if (this.inputEnabled) {
                        this.inputEnabled = false;
                        MessageManager.getInstance().checkActivationCode(Long.parseLong(this.phoneField.getText()), code);
                        this.activating = true;
                        this.screen.repaintArea();
                     }
                     break;
                  }

                  this.dialog.show("提示", "验证码输入错误！", "确定", "", codeErrorId, this);
                  this.inputEnabled = true;
                  this.screen.repaintArea();
                  break;
               }

               this.dialog.show("提示", "手机号输入不正确！", "确定", "", phoneErrorId, this);
               this.inputEnabled = true;
               this.screen.repaintArea();
            }
            break;
         default:
            break;
         }
      } else if (this.screen.isBackKey(keyCode)) {
         // Back leaves for the screen returned by getQqEnableScreen without any dialog.
         this.screen.setScreen(AppController.getInstance().getQqEnableScreen(), false);
      } else if (actionCode == Canvas.LEFT) {
         // Left and right only switch between the two buttons (3 to 2, 2 to 3), while up and down
         // walk 0..3 in order.
         if (this.inputEnabled && this.focusedControl == 3) {
            --this.focusedControl;
         }
      } else if (actionCode == Canvas.RIGHT) {
         if (this.inputEnabled && this.focusedControl == 2) {
            ++this.focusedControl;
         }
      } else if (actionCode == Canvas.UP) {
         if (this.inputEnabled && this.focusedControl > 0) {
            --this.focusedControl;
         }
      } else if (actionCode == Canvas.DOWN) {
         if (this.inputEnabled && this.focusedControl < 3) {
            ++this.focusedControl;
         }
      } else if (actionCode == Canvas.FIRE) {
         // Flags a press, then re-enters handleKey with the first confirm key code and action
         // -9999. No Canvas game action has that value, so the inner call cannot reach this branch
         // again.
         this.onKeyPressed(-9999, -9999);
         this.handleKey(MainCanvas.confirmKeyCodes[0], -9999);
      } else if (keyCode == Canvas.KEY_NUM5 && this.focusedControl < 2) {
         this.openInputBox();
      }

      this.keyPressed = false;
   }

   /**
    * Called for a pointer press through handleEvent. It only moves focus and runs no action, and
    * it does nothing while a dialog is visible.
    */
   public boolean onPointerReleased(int x, int y) {
      if (!this.dialog.isVisible()) {
         if (this.sendButton.getBounds().contains(x, y)) {
            this.focusedControl = 2;
         } else if (this.confirmButton.getBounds().contains(x, y)) {
            this.focusedControl = 3;
         } else if (this.phoneField.getBounds().contains(x, y)) {
            this.focusedControl = 0;
         } else if (this.codeField.getBounds().contains(x, y)) {
            this.focusedControl = 1;
         }
      }

      return false;
   }

   /**
    * Called for a pointer release through handleEvent. Soft-key taps set keyPressed first so
    * handleKey accepts them, passing the key code as the action too.
    */
   protected boolean onPointerPressed(int x, int y) {
      super.onPointerPressed(x, y);
      if (this.dialog.isVisible()) {
         this.dialog.handlePointer(x, y);
      } else if (this.isInLeftArea(x, y)) {
         this.keyPressed = true;
         this.handleKey(MainCanvas.confirmKeyCodes[0], MainCanvas.confirmKeyCodes[0]);
      } else if (this.isInRightArea(x, y)) {
         this.keyPressed = true;
         this.handleKey(MainCanvas.cancelKeyCodes[0], MainCanvas.cancelKeyCodes[0]);
      } else if (this.sendButton.getBounds().contains(x, y)) {
         if (!SocketClient.connected && !MessageManager.getInstance().startConnect()) {
            this.dialog.show("提示", "网络异常，请确认网络设置是否正确！", "确定", null, errorDialogId, this);
            this.screen.repaintArea();
            return true;
         }

         phoneNumber = this.phoneField.getText();
         if (phoneNumber != null && phoneNumber.length() != 0 && phoneNumber.length() == 11 && phoneNumber.startsWith("1") && !phoneNumber.equals("")) {
            MessageManager.getInstance().requestActivationCode(Long.parseLong(this.phoneField.getText()));
            this.dialog.show("提示", "激活码已经通过短信下发，是否保存程序当前状态并退出程序查看激活码？", "确定", "取消", confirmActivateId, this);
         } else {
            this.dialog.show("提示", "手机号输入不正确！", "确定", "", phoneErrorId, this);
            this.screen.repaintArea();
         }

         this.screen.repaintArea();
      } else if (this.confirmButton.getBounds().contains(x, y)) {
         if (this.inputEnabled) {
            String code = this.codeField.getText();
            phoneNumber = this.phoneField.getText();
            if (phoneNumber != null && phoneNumber.length() != 0 && phoneNumber.length() == 11 && phoneNumber.startsWith("1")) {
               if (code != null && code.length() != 0 && code.length() == 4) {
                  if (!SocketClient.connected) {
                     this.dialog.show("提示", "验证码输入错误！", "确定", "", codeErrorId, this);
                     this.inputEnabled = true;
                     this.screen.repaintArea();
                  } else if (this.inputEnabled) {
                     this.inputEnabled = false;
                     MessageManager.getInstance().checkActivationCode(Long.parseLong(this.phoneField.getText()), code);
                     this.activating = true;
                     this.screen.repaintArea();
                  }
               } else {
                  this.dialog.show("提示", "验证码输入错误！", "确定", "", codeErrorId, this);
                  this.inputEnabled = true;
                  this.screen.repaintArea();
               }
            } else {
               this.dialog.show("提示", "手机号输入不正确！", "确定", "", phoneErrorId, this);
               this.inputEnabled = true;
               this.screen.repaintArea();
            }
         }
      } else if (this.phoneField.getBounds().contains(x, y)) {
         this.focusedControl = 0;
         this.openInputBox();
      } else if (this.codeField.getBounds().contains(x, y)) {
         this.focusedControl = 1;
         this.openInputBox();
      }

      return false;
   }

   /**
    * Key press and release go to onKeyPressed and handleKey. Pointer press goes to
    * onPointerReleased (focus only) and pointer release to onPointerPressed (action). Always
    * returns false.
    */
   public boolean handleEvent(InputEvent event) {
      int eventType = event.getEventType();
      int keyCode = event.wParam;
      int gameAction = this.screen.getGameAction(keyCode);
      switch(eventType) {
      case InputEvent.KEY_PRESSED:
         this.onKeyPressed(keyCode, gameAction);
         break;
      case InputEvent.KEY_RELEASED:
         this.handleKey(keyCode, gameAction);
         break;
      case InputEvent.POINTER_PRESSED:
         this.onPointerReleased(event.wParam, event.lParam);
         break;
      case InputEvent.POINTER_RELEASED:
         this.onPointerPressed(event.wParam, event.lParam);
         break;
      default:
         break;
      }

      return false;
   }

   /**
    * Every state event just triggers a repaint; the type and data are not read.
    */
   public void onEvent(int eventType, Vector data) {
      this.screen.repaintArea();
   }

   public void onFailure(int errorCode, String message) {
   }

   /**
    * Phone and code error dialogs only close here. Both update answers open
    * MessageManager.lastErrorText with platformRequest, then exit. errorDialogId retries the
    * connection, while networkErrorId only closes.
    */
   public void onItemChanged(Object source, int index) {
      if (this.dialog.getRequestCode() == confirmActivateId) {
         RmsStorage.saveHandActive(this.phoneField.getText());
         AppController.getInstance().exit();
      } else if (this.dialog.getRequestCode() != phoneErrorId && this.dialog.getRequestCode() != codeErrorId) {
         if (this.dialog.getRequestCode() == updateOptionalId) {
            this.dialog.clear();

            try {
               // If platformRequest throws, the stack trace is printed and the exit still happens.
               this.screen.getMidlet().platformRequest(MessageManager.lastErrorText);
            } catch (ConnectionNotFoundException e) {
               e.printStackTrace();
            }

            // Only the optional-update path deletes the stored update records before exiting.
            RmsStorage.deleteStore("updateinfo");
            RmsStorage.deleteStore("updateinfotime");
            AppController.getInstance().exit();
         } else if (this.dialog.getRequestCode() == updateForcedId) {
            this.dialog.clear();

            try {
               this.screen.getMidlet().platformRequest(MessageManager.lastErrorText);
            } catch (ConnectionNotFoundException e) {
               e.printStackTrace();
            }

            AppController.getInstance().exit();
         } else if (this.dialog.getRequestCode() == codeMismatchId) {
            this.dialog.clear();
            this.activating = false;
            this.screen.repaintArea();
         } else if (this.dialog.getRequestCode() == networkErrorId) {
            this.dialog.clear();
         } else if (this.dialog.getRequestCode() == errorDialogId) {
            this.dialog.clear();
            MessageManager.getInstance().retryConnect();
         }
      } else {
         this.dialog.clear();
      }

   }

   /**
    * The other dialog answer: confirm-activate just closes, optional update continues to
    * ProfileCardScreen as onResult does, and forced update exits. Any other request code leaves
    * the dialog as it is.
    */
   public void onSelect(Object source) {
      if (this.dialog.getRequestCode() == confirmActivateId) {
         this.dialog.clear();
      } else if (this.dialog.getRequestCode() == updateOptionalId) {
         this.dialog.clear();
         this.screen.setScreen(new ProfileCardScreen(), false);
         this.textLines.removeAllElements();
         this.screen.repaintArea();
      } else if (this.dialog.getRequestCode() == updateForcedId) {
         this.dialog.clear();
         AppController.getInstance().exit();
      }

   }

   public void onAction(Object source) {
   }

   /**
    * Commands are matched by label, and openInputBox adds exactly these two labels. "确定" copies
    * the editor text into the focused field and empties the editor, while "返回" returns with no
    * change.
    */
   public void commandAction(Command command, Displayable displayable) {
      String label = command.getLabel();
      if (label.equals("确定")) {
         if (this.focusedControl == 0) {
            this.phoneField.setText(this.editor.getString());
         }

         if (this.focusedControl == 1) {
            this.codeField.setText(this.editor.getString());
         }

         this.editor.setString("");
         this.screen.setScreen(this, false);
      } else if (label.equals("返回")) {
         this.screen.setScreen(this, false);
      }

   }

   /**
    * The selected state of the buttons is reset from focusedControl on every paint, so focus has
    * no other stored copy.
    */
   private void drawManual(Graphics g) {
      this.setMode(3);
      this.setTitle("手动激活");
      this.drawTabs(g);
      g.drawImage(this.brandImage, this.brandX, this.brandY, 0);
      g.setColor(5800598);
      g.drawString(this.statusText, this.brandX + this.brandImage.getWidth() + 5, this.brandY, 0);
      g.drawLine(this.lineMargin, this.brandY + this.font.getHeight() + 5, this.screen.getWidth() - this.lineMargin, this.brandY + this.font.getHeight() + 5);
      g.setColor(5800598);
      g.drawString("手机号", this.labelX, this.phoneY, 0);
      if (this.focusedControl == 0) {
         this.phoneField.paint(true, g);
      } else {
         this.phoneField.paint(false, g);
      }

      if (this.focusedControl == 2) {
         this.sendButton.setSelected(true);
      } else {
         this.sendButton.setSelected(false);
      }

      if (this.focusedControl == 3) {
         this.confirmButton.setSelected(true);
      } else {
         this.confirmButton.setSelected(false);
      }

      this.sendButton.paint(g);
      this.confirmButton.paint(g);
      g.setColor(5800598);
      g.drawString("验证码", this.labelX, this.codeY, 0);
      if (this.focusedControl == 1) {
         this.codeField.paint(true, g);
      } else {
         this.codeField.paint(false, g);
      }

      g.setColor(5800598);
      this.drawSoftKeys("确定", "返回", g);
   }

   /**
    * Must only run with focusedControl 0 or 1, which is true at every call site; for other values
    * no new editor is built. The TextBox limits, 11 PHONENUMBER and 4 NUMERIC, match the field
    * lengths.
    */
   private void openInputBox() {
      if (this.focusedControl == 0) {
         this.editor = new TextBox("请输入手机号", "", 11, TextField.PHONENUMBER);
         String phone = this.phoneField.getText();
         this.phoneField.setLabel("请输入手机号");
         // The editor is prefilled only with real input, not an empty text or the placeholder
         // prompt.
         if (!phone.equals("") && !phone.equals("请输入手机号")) {
            this.editor.setString(phone);
         }
      }

      if (this.focusedControl == 1) {
         this.editor = new TextBox("请输入验证码", "", 4, TextField.NUMERIC);
         String code = this.codeField.getText();
         this.codeField.setLabel("请输入验证码");
         if (!code.equals("") && !code.equals("请输入验证码")) {
            this.editor.setString(code);
         }
      }

      // These labels must match the strings that commandAction compares.
      this.editor.addCommand(new Command("确定", Command.OK, 1));
      this.editor.addCommand(new Command("返回", Command.BACK, 1));
      this.editor.setCommandListener(this);
      this.screen.showDisplayable(this.editor, false);
   }

   /**
    * Result 0 and 3 both reset FriendListScreen.qTabState. Result 3 asks for an optional update and 2 for a
    * forced one. Every other value, 0 included, goes straight to ProfileCardScreen.
    */
   public void onResult(int result) {
      if (result == 0 || result == 3) {
         FriendListScreen.qTabState = 0;
      }

      if (result == 3) {
         this.dialog.show("提示", "QQ通信录已有新版本，建议您升级！", "确定", "取消", updateOptionalId, this);
         this.screen.repaintArea();
      } else if (result == 2) {
         this.dialog.show("提示", "QQ通信录已有新版本，请立即升级，否则软件将不可用！", "确定", "退出", updateForcedId, this);
         this.screen.repaintArea();
      } else {
         // Leaving for ProfileCardScreen empties the notice lines, so a return here would draw
         // none.
         this.screen.setScreen(new ProfileCardScreen(), false);
         this.textLines.removeAllElements();
         this.screen.repaintArea();
      }

   }

   /**
    * Input is re-enabled right away, but the activating view stays until the mismatch dialog is
    * answered in onItemChanged. errorCode is not used.
    */
   public void showCodeError(int errorCode) {
      this.dialog.show("提示", "验证码错误，请重新查看！", "确定", null, codeMismatchId, this);
      this.inputEnabled = true;
      this.screen.repaintArea();
   }

   static {
      // Ids are taken from PopupPanel.allocateId in this order, one per dialog kind; both dialog
      // callbacks compare getRequestCode against them.
      confirmActivateId = PopupPanel.allocateId();
      networkErrorId = PopupPanel.allocateId();
      errorDialogId = PopupPanel.allocateId();
      codeErrorId = PopupPanel.allocateId();
      phoneErrorId = PopupPanel.allocateId();
      updateOptionalId = PopupPanel.allocateId();
      updateForcedId = PopupPanel.allocateId();
      codeMismatchId = PopupPanel.allocateId();
   }
}
