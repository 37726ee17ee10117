/*
 * Runs the activation screen: it draws a logo, a status line and a wrapped notice, then connects
 * and asks the server to activate. The constructor registers the screen with MessageManager,
 * starts a NetCheckThread that calls checkNetwork off the UI thread, and schedules an
 * ActivationTimeoutTask. Both helpers reach private state through the static accessors at the end.
 * The server's answer arrives in onResult, which either moves on to ProfileCardScreen or raises an
 * upgrade dialog. Each dialog's answer is routed by its request code through onItemChanged and
 * onSelect.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ActivateQqScreen extends MenuScreen implements ProgressCallback, LoginResultCallback {
   /**
    * Horizontal centre of the screen, used as the logo's anchor point.
    */
   private int centerX = super.screen.getWidth() / 2;
   private int logoY = 50;
   private Vector lines = new Vector();
   private final int textX = 20;
   private final int lineHeight;
   private final int lineSpacing;
   private String statusText;
   private String introText;
   private Image logo;
   private int lineY;
   private PopupPanel dialog;
   private final int timeoutMillis;
   /**
    * Last status code from the server, -1 until onResult runs; the timeout task reads it on the
    * timer thread to decide whether to give up.
    */
   private int serverStatus;
   private Timer timeoutTimer;
   /**
    * Set by any key press on this screen; onKeyReleased ignores releases without one unless the
    * device flag is set.
    */
   private boolean keyDown;
   /**
    * Request codes for the dialog; onItemChanged and onSelect compare the dialog's current request
    * code with these to learn which prompt is being answered.
    */
   private static final int HOME_ID = PopupPanel.allocateId();
   private static final int UPGRADE_ID = PopupPanel.allocateId();
   private static final int EXIT_ID = PopupPanel.allocateId();
   private static final int ACK_ID = PopupPanel.allocateId();

   public ActivateQqScreen() {
      this.lineHeight = super.font.getHeight();
      this.lineSpacing = this.lineHeight + 2;
      this.statusText = "激活中，请稍候...";
      this.introText = "Q信功能通过网络发送消息，除产生少量流量外完全免费，请放心使用。";
      this.logo = null;
      this.dialog = new PopupPanel();
      this.timeoutMillis = 30000;
      this.serverStatus = -1;
      this.keyDown = false;
      this.logo = AppUtil.loadImage("/logo.png");
      // Wrap width leaves textX (20) on each side plus padding; e.g. a 240-pixel screen with 4
      // pixels of padding wraps at 196 pixels.
      this.lines = GraphicsUtil.wrapText(this.introText, super.font, super.screen.getWidth() - 40 - UiMetrics.paddingSmall);
      this.setTitle("激活Q信");
      // Divider y sits below the logo, one text line and 25 pixels further down; e.g. a logo 40
      // high and a 16-pixel font give 50+40+16+25 = 131. The logo must have loaded, since its
      // height is read here.
      this.lineY = this.logoY + this.logo.getHeight() + super.font.getHeight() + 25;
      // Registered before the network thread starts, so callbacks from its connection attempt can
      // reach this screen.
      MessageManager.getInstance().setStateListener(this);
      MessageManager.getInstance().setErrorListener(this);
      super.screen.paused = false;
      (new NetCheckThread(this, "netThread")).start();

      // give up and go back if no server status arrives within 30 seconds
      try {
         this.timeoutTimer = new Timer();
         // The delay is timeoutMillis, 30000 ms.
         this.timeoutTimer.schedule(new ActivationTimeoutTask(this), this.timeoutMillis);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Runs on the NetCheckThread. An existing connection skips straight to the activation request;
    * otherwise startConnect is tried once. On failure the error dialog is shown only if this
    * screen is still current, so a late failure does not pop up over another screen.
    */
   private void checkNetwork() {
      if (!SocketClient.connected && !MessageManager.getInstance().startConnect()) {
         if (super.screen.getScreen() instanceof ActivateQqScreen) {
            this.dialog.show("提示", "网络异常，请确认网络设置是否正确！", "确定", null, HOME_ID, this);
         }

         super.screen.repaintArea();
      } else {
         MessageManager.getInstance().requestAutoActivation();
      }
   }

   protected void paintContent(Graphics g) {
      g.setColor(16119800);
      g.fillRect(0, 0, super.width, super.height);
      this.paintActivation(g);
      if (this.dialog.isVisible()) {
         // Drawn after paintActivation, so the dialog's labels overwrite the empty soft keys it
         // drew.
         this.dialog.paint(super.height - barHeight, g);
         this.drawSoftKeys(this.dialog.getLeftButtonText(), this.dialog.getRightButtonText(), g);
      }

   }

   public void onKeyPressed(int keyCode, int gameAction) {
      this.keyDown = true;
   }

   private void onKeyReleased(int keyCode, int gameAction) {
      if (DeviceProfile.isSamsungModel || this.keyDown) {
         if (this.dialog.isVisible()) {
            this.dialog.handleKey(keyCode);
         } else if (this.serverStatus == 0) {
            if (super.screen.isOkKey(keyCode)) {
            }
         } else if (super.screen.isBackKey(keyCode) || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
         }

      }
   }

   /**
    * Every event is reported as unhandled by returning false; a pointer release is what drives
    * taps on the dialog.
    */
   public boolean handleEvent(InputEvent event) {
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
      case InputEvent.POINTER_RELEASED:
         this.onPointerPressed(event.wParam, event.lParam);
         break;
      default:
         break;
      }

      return false;
   }

   protected boolean onPointerPressed(int x, int y) {
      if (this.dialog.isVisible()) {
         this.dialog.handlePointer(x, y);
      }

      return false;
   }

   public void onEvent(int type, Vector items) {
      super.screen.repaintArea();
   }

   /**
    * The home case also cancels the timeout timer and drops the connection before returning to
    * ActivateScreen, so the timeout task cannot switch screens a second time.
    */
   public void onItemChanged(Object item, int dialogType) {
      if (this.dialog.getRequestCode() == HOME_ID) {
         this.dialog.clear();
         this.timeoutTimer.cancel();
         MessageManager.getInstance().disconnect();
         super.screen.setScreen(new ActivateScreen(), false);
      } else if (this.dialog.getRequestCode() == ACK_ID) {
         this.dialog.clear();
      } else if (this.dialog.getRequestCode() == UPGRADE_ID) {
         this.dialog.clear();

         try {
            // MessageManager.lastErrorText is handed to the platform as the address to open.
            super.screen.getMidlet().platformRequest(MessageManager.lastErrorText);
         } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
         }

         // Both stored update records are deleted before exit, only on this optional-upgrade path.
         RmsStorage.deleteStore("updateinfo");
         RmsStorage.deleteStore("updateinfotime");
         AppController.getInstance().exit();
      } else if (this.dialog.getRequestCode() == EXIT_ID) {
         this.dialog.clear();

         try {
            super.screen.getMidlet().platformRequest(MessageManager.lastErrorText);
         } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
         }

         AppController.getInstance().exit();
      }

   }

   /**
    * For the optional-upgrade prompt this path carries on to ProfileCardScreen like a plain
    * success; for the forced one it exits.
    */
   public void onSelect(Object item) {
      if (this.dialog.getRequestCode() == UPGRADE_ID) {
         this.dialog.clear();
         super.screen.setScreen(new ProfileCardScreen(), false);
         this.lines.removeAllElements();
         super.screen.repaintArea();
      } else if (this.dialog.getRequestCode() == EXIT_ID) {
         this.dialog.clear();
         AppController.getInstance().exit();
      }

   }

   public void onAction(Object item) {
   }

   private void paintActivation(Graphics g) {
      this.setMode(3);
      this.drawTabs(g);
      g.setColor(5800598);
      g.drawImage(this.logo, this.centerX, this.logoY, 17);
      int statusX = (super.width - super.font.stringWidth("激活中，请稍候...")) / 2;
      g.drawString(this.statusText, statusX, this.lineY - 30, 20);
      g.drawLine(15, this.lineY, super.screen.getWidth() - 15, this.lineY);

      for(int i = 0; i < this.lines.size(); ++i) {
         char[] chars = (char[])this.lines.elementAt(i);
         FontDrawing.drawChars(chars, 0, chars.length, this.textX, this.lineY + 3 + i * this.lineSpacing, 20, g);
      }

      this.drawSoftKeys("", "", g);
   }

   /**
    * Any status other than -1 also disarms the timeout task, which then does nothing when it
    * fires. Status 3 offers an upgrade, 2 demands one, and every other value goes straight to
    * ProfileCardScreen; 0 and 3 also reset FriendListScreen.qTabState.
    */
   public void onResult(int statusCode) {
      this.serverStatus = statusCode;
      if (statusCode == 0 || statusCode == 3) {
         FriendListScreen.qTabState = 0;
      }

      if (statusCode == 3) {
         this.dialog.show("提示", "QQ通信录已有新版本，建议您升级！", "确定", "取消", UPGRADE_ID, this);
         super.screen.repaintArea();
      } else if (statusCode == 2) {
         this.dialog.show("提示", "QQ通信录已有新版本，请立即升级，否则软件将不可用！", "确定", "退出", EXIT_ID, this);
         super.screen.repaintArea();
      } else {
         super.screen.setScreen(new ProfileCardScreen(), false);
         this.lines.removeAllElements();
         super.screen.repaintArea();
      }

   }

   public void onBytes(long downloaded, int total) {
   }

   public void onText(String text, int code) {
   }

   /**
    * Both connection callbacks are treated as a network failure and offer a return to
    * ActivateScreen through HOME_ID.
    */
   public void onStart(long id, int code) {
      this.dialog.show("提示", "网络异常，请重试！", "确定", null, HOME_ID, this);
   }

   public void onFinish(long id, int code) {
      this.dialog.show("提示", "网络异常，请重试！", "确定", null, HOME_ID, this);
   }

   /**
    * Static accessors let NetCheckThread and ActivationTimeoutTask reach this screen's private
    * members.
    */
   static void triggerCheck(ActivateQqScreen screen) {
      screen.checkNetwork();
   }

   static int getServerStatus(ActivateQqScreen screen) {
      return screen.serverStatus;
   }

   static Timer getTimeoutTimer(ActivateQqScreen screen) {
      return screen.timeoutTimer;
   }

   static PopupPanel getDialog(ActivateQqScreen screen) {
      return screen.dialog;
   }

   static MainCanvas getScreenManager(ActivateQqScreen screen) {
      return screen.screen;
   }
}
