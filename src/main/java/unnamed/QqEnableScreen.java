/*
 * Shows a start screen with a logo, an enable button, an agreement link and an intro text, all
 * laid out once in the constructor. Two items can be selected, 0 for the button and 1 for the
 * agreement. Confirming item 0 sets state 2, which paints a scrollable terms overlay, and
 * confirming again opens ActivateQqScreen and resets state and scroll. Back in state 0 and the
 * agreement link open a PopupPanel; onItemChanged then ends the app, after asking the platform to
 * open the agreement page for the link dialog. Keys and touches reach the same actions through
 * onKeyReleased and the two pointer handlers, which share selectedItem, state, scrollOffset and
 * lastTouchY.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class QqEnableScreen extends MenuScreen {
   private int centerX = this.screen.getWidth() / 2;
   private int logoY;
   private int separatorY;
   /**
    * 0 is the enable button and 1 the agreement label; the key handlers wrap between these two
    * values.
    */
   private int selectedItem;
   /**
    * 0 is the main view and 2 shows the terms overlay; the handlers here set no other value.
    */
   private int state;
   /**
    * Pixels the terms text is shifted up inside the overlay box.
    */
   private int scrollOffset;
   private Vector termsLines = new Vector();
   private Vector introLines = new Vector();
   private final int buttonGap = 20;
   private final int lineHeight;
   private final int lineSpacing;
   private String enableText;
   private String enableLabel;
   private int buttonY;
   private String agreementLabel;
   private Image enableButtonImage;
   private Image logoImage;
   private PopupPanel dialog;
   /**
    * Allocated once when the class loads; onItemChanged tells the two dialogs apart by these ids.
    */
   private static final int EXIT_DIALOG_ID = PopupPanel.allocateId();
   private static final int LINK_DIALOG_ID = PopupPanel.allocateId();
   /**
    * Width of the widest intro line, so the block is centred as a whole while its lines stay
    * left-aligned.
    */
   private int textWidth;
   private int margin;
   private boolean keyPressed;
   /**
    * Y of the latest touch-down, used by onPointerDragged as the start of the drag.
    */
   private int lastTouchY;
   private int listTop;
   private int listHeight;

   public QqEnableScreen() {
      this.lineHeight = font.getHeight();
      this.lineSpacing = this.lineHeight + 2;
      this.enableText = "一键启用Q信，体验好友圈畅快语音等全新功能。";
      this.enableLabel = "一键启用Q信";
      this.agreementLabel = "《软件许可及服务协议》";
      this.enableButtonImage = null;
      this.logoImage = null;
      this.dialog = new PopupPanel();
      this.textWidth = 0;
      this.keyPressed = false;
      this.enableButtonImage = AppUtil.loadImage("/btn_yijian.png");
      this.logoImage = AppUtil.loadImage("/logo.png");
      this.termsLines = GraphicsUtil.wrapText(" 1)为防止他人冒用您的身份注册，激活时Q信将帮您发送一条普通短信来验证您的手机号码，此普通短信的费用将由运营商收取。\n2) Q信功能通过网络发送消息，除产生少量网络流量外不收取任何费用，请放心使用。", font, this.screen.getWidth() - 12);
      this.introLines = GraphicsUtil.wrapText(this.enableText, font, this.screen.getWidth() - 40 - UiMetrics.paddingSmall);
      // Splits the height left over after the bars, both images and three text lines into five
      // equal gaps; for example a height of 320, bars of 30, a 60-pixel logo, a 40-pixel button
      // and a 16-pixel font give 112 / 5 = 22.
      this.margin = (this.height - MenuScreen.topBarHeight - this.logoImage.getHeight() - this.enableButtonImage.getHeight() - 3 * font.getHeight() - MenuScreen.barHeight) / 5;
      this.logoY = MenuScreen.topBarHeight + this.margin;
      this.buttonY = this.logoY + this.logoImage.getHeight() + this.margin;
      // With the numbers above, the button starts at 52 + 60 + 22 = 134 and the separator at 134 +
      // 40 + 22 + 11 + 16 = 223.
      this.separatorY = this.buttonY + this.enableButtonImage.getHeight() + this.margin + this.margin / 2 + font.getHeight();
      // The overlay box starts 5 pixels below the line that follows the button label: 134 + 12 +
      // 16 + 5 = 167.
      this.listTop = this.buttonY + (this.enableButtonImage.getHeight() - font.getHeight()) / 2 + font.getHeight() + 5;
      // The box reaches down to 1 pixel above the soft-key bar.
      this.listHeight = this.screen.getHeight() - MenuScreen.barHeight - this.listTop - 1;

      // wrapText yields each line as a char array, which is measured as a String.
      for(int lineIndex = 0; lineIndex < this.introLines.size(); ++lineIndex) {
         char[] chars = (char[])this.introLines.elementAt(lineIndex);
         String line = new String(chars);
         int lineWidth = font.stringWidth(line);
         if(lineWidth > this.textWidth) {
            this.textWidth = lineWidth;
         }
      }

   }

   /**
    * The flashing flag follows the download queue on each bounds sync.
    */
   protected void syncBounds(boolean forceUpdate) {
      super.syncBounds(forceUpdate);
      if(DownloadQueue.getInstance().hasPendingItems()) {
         flashing = true;
      } else {
         flashing = false;
      }

   }

   protected void paintContent(Graphics g) {
      g.setColor(16119800);
      g.fillRect(0, 0, this.width, this.height);
      this.setMode(4);
      this.drawTabs(g);
      this.drawContent(g);
      // Item 1 falls through into the empty case 2, so it gets its soft keys only.
      switch(this.selectedItem) {
      case 0:
         // state 2 means the terms overlay is shown
         if(this.state == 2) {
            this.drawSoftKeys("确定", "返回", g);
         } else {
            this.drawSoftKeys("启用", "退出", g);
         }
         break;
      case 1:
         this.drawSoftKeys("查看", "退出", g);
      case 2:
      }

      // The dialog's own button labels replace the soft keys drawn above.
      if(this.dialog.isVisible()) {
         this.dialog.paint(this.height - MenuScreen.barHeight, g);
         this.drawSoftKeys(this.dialog.getLeftButtonText(), this.dialog.getRightButtonText(), g);
      }

      // The overlay is painted last, over the content and any dialog.
      if(this.state == 2) {
         this.drawTerms(g);
      }

   }

   public void onKeyPressed(int keyCode, int gameAction) {
      this.keyPressed = true;
   }

   /**
    * Runs on key release; the first chain handles OK, and the second chain runs afterwards on the
    * same key for back and directions.
    */
   private void onKeyReleased(int keyCode, int gameAction) {
      if(DeviceProfile.isSamsungModel || this.keyPressed) {
         if(this.dialog.isVisible()) {
            this.dialog.handleKey(keyCode);
         } else {
            // OK on the button opens the overlay; OK while the overlay is shown confirms and opens
            // ActivateQqScreen.
            if(this.selectedItem == 0 && this.screen.isOkKey(keyCode) && this.state != 2) {
               this.state = 2;
            } else if(this.selectedItem == 1 && this.screen.isOkKey(keyCode)) {
               this.dialog.show("提示", "退出程序查看网址？", "确定", "取消", LINK_DIALOG_ID, this);
            } else if(this.state == 2 && this.screen.isOkKey(keyCode)) {
               this.screen.setScreen(new ActivateQqScreen(), false);
               this.state = 0;
               this.scrollOffset = 0;
               this.screen.paused = false;
            }

            // Back in the main view asks before exiting; otherwise the later back branch only
            // closes the overlay, for either item.
            if(this.state == 0 && this.screen.isBackKey(keyCode)) {
               this.dialog.show("提示", "确定要退出吗?", "确定", "取消", EXIT_DIALOG_ID, this);
            } else if(this.state == 0 && this.screen.isBackKey(keyCode)) {
               this.dialog.show("提示", "确定要退出吗?", "确定", "取消", EXIT_DIALOG_ID, this);
            } else if(this.state == 0 && this.screen.isBackKey(keyCode)) {
               this.dialog.show("提示", "确定要退出吗?", "确定", "取消", EXIT_DIALOG_ID, this);
            } else if(this.screen.isBackKey(keyCode)) {
               if(this.selectedItem == 0 || this.selectedItem == 1 || this.selectedItem == 2) {
                  this.state = 0;
               }
            } else if(gameAction == Canvas.DOWN) {
               if(this.state == 2) {
                  // Scrolls only while the text's bottom, shifted by the offset, still reaches
                  // below the soft-key bar.
                  if(this.listTop + this.termsLines.size() * font.getHeight() - this.scrollOffset > this.screen.getHeight() - MenuScreen.barHeight) {
                     this.scrollOffset += font.getHeight() + 3;
                  }
               } else {
                  ++this.selectedItem;
                  if(this.selectedItem > 1) {
                     this.selectedItem = 0;
                  }
               }
            } else if(gameAction == Canvas.UP) {
               if(this.state == 2) {
                  // Equivalent to scrollOffset > 0.
                  if(this.listTop - this.scrollOffset < this.listTop) {
                     this.scrollOffset -= font.getHeight() + 3;
                  }
               } else {
                  --this.selectedItem;
                  if(this.selectedItem < 0) {
                     this.selectedItem = 1;
                  }
               }
            } else if(gameAction == Canvas.LEFT) {
               // Left and right move to neighbouring screens, but not while the terms are shown.
               // Right goes to the sync home or the unsupported-phone screen, depending on
               // DeviceProfile.isPimSupported.
               if(this.state != 2) {
                  this.screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
               }
            } else if(gameAction == Canvas.RIGHT) {
               if(this.state != 2) {
                  if(DeviceProfile.isPimSupported) {
                     this.screen.setScreen(AppController.getInstance().getSyncHome(), false);
                  } else {
                     this.screen.setScreen(AppController.getInstance().getUnsupportedPhoneScreen(), false);
                  }
               }
            } else if(gameAction == Canvas.FIRE) {
               // FIRE in the overlay opens ActivateQqScreen; in the main view it opens the overlay
               // or the link dialog.
               if(this.state == 2) {
                  this.screen.setScreen(new ActivateQqScreen(), false);
                  this.state = 0;
                  this.scrollOffset = 0;
                  this.screen.paused = false;
               }

               if(this.selectedItem == 0) {
                  this.state = 2;
               } else if(this.selectedItem == 1) {
                  this.dialog.show("提示", "退出程序查看网址？", "确定", "取消", LINK_DIALOG_ID, this);
               }
            }
         }

         this.keyPressed = false;
      }
   }

   public boolean handleEvent(InputEvent event) {
      int type = event.getEventType();
      int keyCode = event.wParam;
      int gameAction = this.screen.getGameAction(keyCode);
      switch(type) {
      case InputEvent.KEY_PRESSED:
         this.onKeyPressed(keyCode, gameAction);
         break;
      case InputEvent.KEY_RELEASED:
         this.onKeyReleased(keyCode, gameAction);
         break;
      case InputEvent.POINTER_PRESSED:
         // A touch going down runs onPointerReleased, which selects an item and records
         // lastTouchY; the touch lifting runs onPointerPressed, which acts. Every event returns
         // false.
         this.onPointerReleased(event.wParam, event.lParam);
         break;
      case InputEvent.POINTER_DRAGGED:
         this.onPointerDragged(event.wParam, event.lParam);
         break;
      case InputEvent.POINTER_RELEASED:
         this.onPointerPressed(event.wParam, event.lParam);
      }

      return false;
   }

   protected boolean onPointerPressed(int x, int y) {
      // Clearing the drag start stops a later drag from measuring from this touch.
      this.lastTouchY = 0;
      if(this.dialog.isVisible()) {
         this.dialog.handlePointer(x, y);
      } else {
         if(this.selectedItem == 0 && this.isInLeftArea(x, y) && this.state != 2) {
            this.state = 2;
         } else if(this.selectedItem == 1 && this.isInLeftArea(x, y)) {
            this.dialog.show("提示", "退出程序查看网址？", "确定", "取消", LINK_DIALOG_ID, this);
         } else if(this.state == 2 && this.isInLeftArea(x, y)) {
            this.screen.setScreen(new ActivateQqScreen(), false);
            this.state = 0;
            this.scrollOffset = 0;
            this.screen.paused = false;
         }

         // The right soft-key area asks to exit in the main view and closes the overlay otherwise.
         if(this.state == 0 && this.isInRightArea(x, y)) {
            this.dialog.show("提示", "确定要退出吗?", "确定", "取消", EXIT_DIALOG_ID, this);
         } else if(this.state == 0 && this.isInRightArea(x, y)) {
            this.dialog.show("提示", "确定要退出吗?", "确定", "取消", EXIT_DIALOG_ID, this);
         } else if(this.state == 0 && this.isInRightArea(x, y)) {
            this.dialog.show("提示", "确定要退出吗?", "确定", "取消", EXIT_DIALOG_ID, this);
         } else if(this.isInRightArea(x, y)) {
            if(this.selectedItem == 0 || this.selectedItem == 1 || this.selectedItem == 2) {
               this.state = 0;
            }
         } else if(this.isInside(x, y, 0, 0, this.width / 3, MenuScreen.topBarHeight)) {
            if(this.state != 2) {
               this.screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
            }
         } else if(this.isInside(x, y, this.width * 2 / 3, 0, this.width / 3, MenuScreen.topBarHeight) && this.state != 2) {
            if(DeviceProfile.isPimSupported) {
               this.screen.setScreen(AppController.getInstance().getSyncHome(), true);
            } else {
               this.screen.setScreen(AppController.getInstance().getUnsupportedPhoneScreen(), true);
            }
         }

         if(this.selectedItem == 1) {
            // The link's hit box is length - 1 wide CJK characters centred on centerX, on the line
            // the label is drawn at; with an 11-character label that is 10 widths.
            if(this.isInside(x, y, this.centerX - (this.agreementLabel.length() - 1) * font.charWidth('国') / 2, this.buttonY + this.enableButtonImage.getHeight() + this.margin / 2, (this.agreementLabel.length() - 1) * font.charWidth('国'), font.getHeight())) {
               this.dialog.show("提示", "退出程序查看网址？", "确定", "取消", LINK_DIALOG_ID, this);
            }
         } else if(this.selectedItem == 0 && this.isInside(x, y, this.centerX - this.enableButtonImage.getWidth() / 2, this.buttonY, this.enableButtonImage.getWidth(), this.enableButtonImage.getHeight())) {
            // Tapping the button image opens the overlay.
            this.state = 2;
         }
      }

      return false;
   }

   protected boolean onPointerReleased(int x, int y) {
      super.onPointerReleased(x, y);
      this.lastTouchY = y;
      // Returns true while a dialog or the overlay is shown and does not change the selection
      // then.
      if(!this.dialog.isVisible() && this.state != 2) {
         if(this.isInside(x, y, this.centerX - this.enableButtonImage.getWidth() / 2, this.buttonY, this.enableButtonImage.getWidth(), this.enableButtonImage.getHeight())) {
            this.selectedItem = 0;
         } else if(this.isInside(x, y, this.centerX - (this.agreementLabel.length() - 1) * font.charWidth('国') / 2, this.buttonY + this.enableButtonImage.getHeight() + this.margin / 2, (this.agreementLabel.length() - 1) * font.charWidth('国'), font.getHeight())) {
            this.selectedItem = 1;
         }

         return false;
      } else {
         return true;
      }
   }

   protected boolean onPointerDragged(int x, int y) {
      if(this.selectedItem == 0 && this.state == 2 && this.isInside(x, y, 5, this.listTop, this.screen.getWidth() - 10, this.listHeight)) {
         // A finger moving up scrolls the text forward by its distance from the touch-down point,
         // as long as more text lies below the bar; moving down steps back one line plus 3 pixels.
         if(y <= this.lastTouchY) {
            if(this.listTop + this.termsLines.size() * font.getHeight() - this.scrollOffset > this.screen.getHeight() - MenuScreen.barHeight) {
               this.scrollOffset += Math.abs(y - this.lastTouchY);
            }
         } else if(this.listTop - this.scrollOffset < this.listTop) {
            this.scrollOffset -= font.getHeight() + 3;
         }
      }

      return false;
   }

   public void onEvent(int code, Vector data) {
      this.screen.repaintArea();
   }

   public void onFailure(int code, String message) {
   }

   public void onItemChanged(Object source, int value) {
      // Called on confirmation; both dialogs end the application.
      if(this.dialog.getRequestCode() == EXIT_DIALOG_ID) {
         AppController.getInstance().exit();
      } else if(this.dialog.getRequestCode() == LINK_DIALOG_ID) {
         try {
            this.screen.midlet.platformRequest("http://contacts.example/eula/");
         } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
         }

         AppController.getInstance().exit();
      }

   }

   /**
    * Dismisses the dialog without further action.
    */
   public void onSelect(Object source) {
      this.dialog.clear();
   }

   public void onAction(Object source) {
   }

   private void drawContent(Graphics g) {
      g.drawImage(this.logoImage, this.centerX, this.logoY, 17);
      g.drawImage(this.enableButtonImage, this.centerX, this.buttonY, 17);
      g.setColor(5800598);
      g.drawString(this.enableLabel, this.centerX, this.buttonY + (this.enableButtonImage.getHeight() - font.getHeight()) / 2, 17);
      g.drawString(this.agreementLabel, this.centerX, this.buttonY + this.enableButtonImage.getHeight() + this.margin / 2, 17);
      g.drawLine(20, this.separatorY, this.screen.getWidth() - 20, this.separatorY);

      for(int lineIndex = 0; lineIndex < this.introLines.size(); ++lineIndex) {
         char[] chars = (char[])this.introLines.elementAt(lineIndex);
         // Intro lines start 3 pixels under the separator, lineSpacing apart, at the left edge of
         // the centred block.
         FontDrawing.drawChars(chars, 0, chars.length, (this.width - this.textWidth) / 2, this.separatorY + 3 + lineIndex * this.lineSpacing, 20, g);
      }

      // the selected item is drawn again in the highlight color
      if(this.selectedItem == 0) {
         g.setColor(255);
         g.drawString(this.enableLabel, this.centerX, this.buttonY + (this.enableButtonImage.getHeight() - font.getHeight()) / 2, 17);
      }

      if(this.selectedItem == 1) {
         g.setColor(255);
         g.drawString(this.agreementLabel, this.centerX, this.buttonY + this.enableButtonImage.getHeight() + this.margin / 2, 17);
      }

   }

   public void drawTerms(Graphics g) {
      UiDraw.drawTranslucentRect(g, 0, 0, MainCanvas.getInstance().getWidth(), MainCanvas.getInstance().getHeight());
      g.setColor(16119800);
      g.fillRect(5, this.listTop, this.screen.getWidth() - 10, this.listHeight);
      g.setColor(5800598);
      g.drawRect(5, this.listTop, this.screen.getWidth() - 10, this.listHeight);
      // The clip keeps scrolled text inside the box.
      g.setClip(5, this.listTop, this.screen.getWidth() - 10, this.listHeight);

      for(int lineIndex = 0; lineIndex < this.termsLines.size(); ++lineIndex) {
         char[] chars = (char[])this.termsLines.elementAt(lineIndex);
         int lineY = this.listTop + lineIndex * font.getHeight() - this.scrollOffset;
         // Lines scrolled above the box top or down to the soft-key bar are skipped.
         if(lineY >= this.listTop && lineY < this.screen.getHeight() - MenuScreen.barHeight) {
            FontDrawing.drawChars(chars, 0, chars.length, 6, lineY, 20, g);
         }
      }

   }
}
