/*
 * Lets the user look up a friend by mobile number and add the match. The screen moves through
 * three values of state: 0 for entering the number, 1 for showing a match and 2 for explaining a
 * failed search. A number typed into a system TextBox is stored by commandAction, then checked and
 * sent by submitPhone. The search ends in onResult (state 1) or onFinish (state 2) while a
 * cancellable wait panel is shown. Dialogs raised by addFriend are resolved in onItemChanged by
 * their request code.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class FriendSearchScreen extends MenuScreen implements PttCallback, CommandListener {
   /**
    * Selects what paintContent draws and what OK, FIRE or the left soft key does.
    */
   private int state = 0;
   private StaticTextField phoneField = new StaticTextField("请输入11位手机号", 20, StaticTextField.modeText);
   private TextBox phoneBox;
   private PopupPanel dialog = new PopupPanel();
   private TickerBar waitPanel = new TickerBar();
   private Command okCommand = new Command("确定", Command.OK, 1);
   private Command backCommand = new Command("返回", Command.BACK, 1);
   private Image avatar;
   private int avatarWidth;
   private int avatarHeight;
   private int avatarY;
   private final int margin = 20;
   private final int gap = 5;
   /**
    * Width of the phone field, leaving the 20-pixel margin on both sides.
    */
   private int fieldWidth = super.width - 40;
   private long friendQq;
   private String friendName;
   private boolean friendExists;
   /**
    * True while phoneField shows only its hint text; it keeps submitPhone from parsing the hint
    * and showPhoneInput from prefilling it.
    */
   private boolean phoneEmpty = true;
   /**
    * Set when the user cancels the wait panel, so the next onResult or onFinish is swallowed
    * instead of changing state.
    */
   private boolean ignoreNextEvent = false;
   /**
    * Marks that a key went down on this screen; a release with no press seen here does nothing
    * unless the device flag is set.
    */
   private boolean keyHeld = false;

   public FriendSearchScreen() {
      this.initView();
   }

   private void initView() {
      this.setTitle("查找好友");
      this.avatar = super.icons.getAvatarIcon();
      // Layout runs top-down from the top bar: avatar, a text line, then the phone field 10 pixels
      // below that line.
      this.avatarY = topBarHeight + 10;
      this.avatarWidth = this.avatar.getWidth();
      this.avatarHeight = this.avatar.getHeight() + 5;
      this.phoneField.setPositionAndWidth(20, this.avatarY + this.avatarHeight + super.fontHeight + 10, this.fieldWidth);
      ContactStore.getInstance().addListener(this);
   }

   protected void paintContent(Graphics g) {
      g.setColor(15330801);
      g.fillRect(0, 0, super.width, super.height);
      this.setMode(3);
      this.drawTabs(g);
      g.setColor(5800598);
      switch(this.state) {
      case 0:
         g.setColor(13555679);
         // Band behind the avatar spans from the top bar to the avatar's bottom edge.
         g.fillRect(0, topBarHeight, super.width, this.avatarY + this.avatarHeight - topBarHeight);
         g.drawLine(0, this.avatarY + this.avatarHeight + 1, super.width, this.avatarY + this.avatarHeight + 1);
         if (this.avatar != null) {
            g.drawImage(this.avatar, super.width / 2, this.avatarY, 17);
         }

         g.setColor(5800598);
         g.drawString("你输入，我查找", 20, this.avatarY + this.avatarHeight + 10, 20);
         this.phoneField.paint(true, g);
         this.drawSoftKeys("查找", "返回", g);
         break;
      case 1:
         g.setColor(13555679);
         g.fillRect(0, topBarHeight, super.width, this.avatarY + this.avatarHeight - topBarHeight);
         g.drawLine(0, this.avatarY + this.avatarHeight + 1, super.width, this.avatarY + this.avatarHeight + 1);
         if (this.avatar != null) {
            g.drawImage(this.avatar, super.width / 2, this.avatarY, 17);
         }

         g.setColor(5800598);
         g.drawString("为您匹配的好友", 20, this.avatarY + this.avatarHeight + 10, 20);
         g.setColor(15790320);
         // Card two text lines tall, with the name on the first line and the number on the second;
         // a null name falls back to a fixed placeholder.
         g.fillRoundRect(15, this.avatarY + this.avatarHeight + 15 + super.fontHeight, super.width - 30, super.fontHeight * 2, 5, 5);
         g.setColor(12767190);
         g.drawRoundRect(15, this.avatarY + this.avatarHeight + 15 + super.fontHeight, super.width - 30, super.fontHeight * 2, 5, 5);
         g.drawRoundRect(14, this.avatarY + this.avatarHeight + 15 + super.fontHeight - 1, super.width - 28, super.fontHeight * 2 + 2, 5, 5);
         g.setColor(5661549);
         g.drawString(this.friendName != null ? this.friendName : "未知姓名", 20, this.avatarY + this.avatarHeight + 15 + super.fontHeight, 20);
         g.drawString(String.valueOf(this.friendQq), 20, this.avatarY + this.avatarHeight + 15 + super.fontHeight * 2, 20);
         this.drawSoftKeys("添加", "返回", g);
         break;
      case 2:
         Vector textLines = GraphicsUtil.wrapText("为什么查找好友失败？\n1.该手机号用户不是使用Kjava手机的\n2.该手机号用户并未开通Q信\n3.手机号输入有误\n4.网络不给力", super.font, super.width - 20);

         int i;
         for(i = 0; i < textLines.size(); ++i) {
            char[] textData = (char[])textLines.elementAt(i);
            FontDrawing.drawChars(textData, 0, textData.length, 10, super.height - barHeight - (textLines.size() - i) * super.fontHeight, 20, g);
         }

         Vector sloganLines = GraphicsUtil.wrapText("~没有找不到的好友\n只有不给力的号码~", super.font, super.width - 40);

         // centered in the space left above the explanation lines
         for(i = 0; i < sloganLines.size(); ++i) {
            char[] textData = (char[])sloganLines.elementAt(i);
            FontDrawing.drawChars(textData, 0, textData.length, super.width / 2, (super.height - barHeight - topBarHeight - (textLines.size() + sloganLines.size()) * super.fontHeight) / 2 + topBarHeight + i * super.fontHeight, 17, g);
         }

         this.drawSoftKeys("确定", "返回", g);
      }

      // The dialog takes precedence over the wait panel, and either overlay's soft-key labels
      // replace those of the state drawn above.
      if (this.dialog.isVisible()) {
         this.dialog.paint(super.height - barHeight, g);
         this.drawSoftKeys(this.dialog.getLeftButtonText(), this.dialog.getRightButtonText(), g);
      } else if (this.waitPanel.getActive()) {
         this.drawSoftKeys(this.waitPanel.getLeftLabel(), this.waitPanel.getRightLabel(), g);
         this.waitPanel.drawTicker(super.height - barHeight, g);
      }

   }

   private void onKeyPressed(int keyCode, int gameAction) {
      this.keyHeld = true;
   }

   private void onKeyReleased(int keyCode, int gameAction) {
      // Priority is dialog, then wait panel, then OK, then back, and finally FIRE in state 0,
      // which opens number entry; OK in state 2 returns to entry.
      if (DeviceProfile.isSamsungModel || this.keyHeld) {
         if (this.dialog.isVisible()) {
            this.dialog.handleKey(keyCode);
         } else if (this.waitPanel.getActive()) {
            this.waitPanel.handleKey(keyCode);
         } else if (super.screen.isOkKey(keyCode)) {
            switch(this.state) {
            case 0:
               this.submitPhone();
               break;
            case 1:
               this.addFriend();
               break;
            case 2:
               this.state = 0;
               super.screen.repaintArea();
            }
         } else if (super.screen.isBackKey(keyCode)) {
            super.screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
         } else if (this.state == 0 && gameAction == Canvas.FIRE) {
            this.showPhoneInput();
         }

         this.keyHeld = false;
      }
   }

   private void onKeyRepeated(int keyCode, int gameAction) {
   }

   protected boolean onPointerPressed(int x, int y) {
      if (this.dialog.isVisible()) {
         this.dialog.handlePointer(x, y);
      } else if (this.waitPanel.getActive()) {
         this.waitPanel.onPointerPressed(x, y);
      } else {
         // A tap on the field opens number entry; taps in the left and right soft-key areas act
         // like OK and back.
         if (this.state == 0 && this.phoneField.getBounds().contains(x, y)) {
            this.showPhoneInput();
         } else if (this.isInLeftArea(x, y)) {
            switch(this.state) {
            case 0:
               this.submitPhone();
               break;
            case 1:
               this.addFriend();
               break;
            case 2:
               this.state = 0;
               super.screen.repaintArea();
            }
         } else if (this.isInRightArea(x, y)) {
            super.screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
         }
      }

      return false;
   }

   public boolean handleEvent(InputEvent event) {
      // The superclass sees every event first; taps are acted on at pointer release.
      super.handleEvent(event);
      int type = event.getEventType();
      int keyCode = event.wParam;
      int gameAction = super.screen.getGameAction(keyCode);
      switch(type) {
      case InputEvent.KEY_PRESSED:
         this.onKeyPressed(keyCode, gameAction);
         break;
      case InputEvent.KEY_RELEASED:
         this.onKeyReleased(keyCode, gameAction);
         break;
      case InputEvent.KEY_REPEATED:
         this.onKeyRepeated(keyCode, gameAction);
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
      default:
         break;
      }

      return false;
   }

   private void showPhoneInput() {
      // A new TextBox is built on each call, limited to 20 characters with the phone-number
      // constraint.
      this.phoneBox = new TextBox("请输入11位手机号", "", 20, TextField.PHONENUMBER);
      if (!this.phoneEmpty) {
         this.phoneBox.setString(this.phoneField.getText());
      }

      this.phoneBox.addCommand(this.okCommand);
      this.phoneBox.addCommand(this.backCommand);
      this.phoneBox.setCommandListener(this);
      super.screen.showDisplayable(this.phoneBox, false);
   }

   /**
    * Example: '+8613900000000' loses '+' and then '86', leaving 11 digits that are parsed and
    * sent. A wrong length and any non-digit both raise NumberFormatException and end in the same
    * error dialog, request code 0, which onItemChanged only clears.
    */
   private void submitPhone() {
      if (!this.phoneEmpty) {
         String phone = this.phoneField.getText();
         // drop a leading non-digit such as '+' and the 86 country code
         if (phone.charAt(0) < '0' || phone.charAt(0) > '9') {
            phone = phone.substring(1);
         }

         if (phone.startsWith("86")) {
            phone = phone.substring(2);
         }

         try {
            if (phone.length() != 11) {
               throw new NumberFormatException();
            }

            MessageManager.getInstance().findUser(Long.parseLong(phone));
            this.waitPanel.show(1, this);
            this.waitPanel.setFullText("正在匹配，请稍后...");
            this.waitPanel.setRightLabel("取消");
            // The screen stays paused until onResult, onFinish or a cancel in onSelect unpauses
            // it.
            super.screen.paused = true;
         } catch (NumberFormatException e) {
            this.dialog.show("提示", "手机号有误，请重试", "确定", null, 0, this);
         }
      } else {
         this.dialog.show("提示", "手机号有误，请重试", "确定", null, 0, this);
      }

   }

   /**
    * A match stores the name, the number and whether that person is already a friend, then shows
    * the card.
    */
   public void onResult(boolean exists, String nick, long qq) {
      if (this.ignoreNextEvent) {
         this.ignoreNextEvent = false;
      } else {
         this.friendExists = exists;
         this.friendQq = qq;
         this.friendName = nick;
         super.screen.paused = false;
         if (this.waitPanel.getActive()) {
            this.waitPanel.dismiss();
         }

         this.state = 1;
         super.screen.repaintArea();
      }
   }

   /**
    * No match gets the same wrap-up as onResult but moves to the failure explanation.
    */
   public void onFinish() {
      if (this.ignoreNextEvent) {
         this.ignoreNextEvent = false;
      } else {
         super.screen.paused = false;
         if (this.waitPanel.getActive()) {
            this.waitPanel.dismiss();
         }

         this.state = 2;
         super.screen.repaintArea();
      }
   }

   /**
    * Request codes 2, 3 and 4 mark duplicate, saved and save failed; onItemChanged reads them
    * back.
    */
   private void addFriend() {
      if (this.friendExists) {
         this.dialog.show("提示", "已存在相同Q信好友", "确定", null, 2, this);
      } else if (ContactStore.getInstance().addFriend(this.friendQq)) {
         this.dialog.show("提示", "添加成功", "确定", null, 3, this);
      } else {
         this.dialog.show("提示", "联系人保存失败，请重试", "确定", null, 4, this);
      }

      super.screen.repaintArea();
   }

   /**
    * Duplicate and failed saves return to the friend list; a saved friend first reloads that list
    * and opens the chat manager's input box. Every other code only clears the dialog.
    */
   public void onItemChanged(Object item, int dialogType) {
      switch(this.dialog.getRequestCode()) {
      case 2:
      case 4:
         super.screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
         break;
      case 3:
         AppController.getInstance().getFriendListScreen().reloadFriends();
         AppController.getInstance().getChatManager().openInputBox();
         super.screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
      }

      this.dialog.clear();
   }

   /**
    * Code 1 is the code submitPhone showed the search wait panel with.
    */
   public void onSelect(Object item) {
      // cancelling the search: the pending result is to be ignored
      if (this.waitPanel.getCode() == 1) {
         this.ignoreNextEvent = true;
         super.screen.paused = false;
         this.waitPanel.dismiss();
      }

   }

   /**
    * Both commands drop the TextBox and return to this screen, but only OK changes the field.
    * Blank input restores the hint and marks the field empty, so a later search shows the error
    * dialog.
    */
   public void commandAction(Command command, Displayable displayable) {
      if (command == this.okCommand && this.phoneBox != null) {
         if (this.phoneBox.getString() != null && this.phoneBox.getString().trim().length() > 0) {
            this.phoneField.setText(this.phoneBox.getString().trim());
            this.phoneEmpty = false;
         } else {
            this.phoneField.setText("请输入11位手机号");
            this.phoneEmpty = true;
         }
      }

      this.phoneBox = null;
      super.screen.setScreen(this, false);
   }
}
