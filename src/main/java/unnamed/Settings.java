/*
 * Shows a scrollable, read-only text page inside a tabbed menu screen, with one of two built-in
 * texts picked by the static viewMode. syncBounds wraps the text into lines and derives the total
 * text height and scroll-thumb size. paintContent draws only the lines that fall in the body area,
 * offset by scrollOffset. Keys, and a pointer press–drag–release sequence routed through
 * handleEvent, change scrollOffset and keep the thumb position and savedScroll in step with it; a
 * tap with no drag in between can switch tabs or go back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Settings extends MenuScreen {
   private int scrollOffset = 0;
   private int textHeight = 0;
   /**
    * Static, so whichever mode another screen sets here applies at the next syncBounds; MODE_HELP
    * picks the first text, any other value the second.
    */
   public static int viewMode = 0;
   private Vector lines = new Vector();
   public static int MODE_MAIN = 0;
   public static int MODE_HELP = 1;
   /**
    * Line pitch: font height plus a 3-pixel gap, the same spacing paintContent uses, so one
    * up/down key press scrolls exactly one line.
    */
   private int lineHeight = font.getHeight() + 3;
   private int thumbHeight = 0;
   private int thumbY = topBarHeight;
   /**
    * Set true on pointer press and cleared by any drag event, so the release handler treats the
    * gesture as a tap only if nothing was dragged in between.
    */
   private boolean dragging = false;
   private int dragStartY = 0;
   /**
    * Last settled scroll position; a new drag starts from it via dragBaseScroll.
    */
   private int savedScroll = 0;
   private int dragBaseScroll = 0;

   protected void syncBounds(boolean forceUpdate) {
      super.syncBounds(forceUpdate);
      // Scrolling is reset before the text is rewrapped, so a new width or mode always opens at
      // the top.
      this.resetScroll();
      this.thumbY = topBarHeight;
      this.scrollOffset = 0;
      if (viewMode == MODE_HELP) {
         // Wrapped to the screen width minus 6, which leaves the 3-pixel left margin used when
         // drawing plus a matching right margin.
         this.lines = GraphicsUtil.wrapText("有问题欢迎联系我们：\nQ群：123456789\n1、操作帮助\n1键：上翻页\n4键：下翻页\n3键：跳至列表第一个\n6键：跳至列表最后一个\n2、QQ通讯录是什么？\nQQ通讯录是一款基于本地联系人的基础延伸出Q信语音文字等聊天功能。\n3、QQ通讯录要收费吗？\nQQ通讯录是一款免费的软件，星辰公司不收取任何费用，使用Q信所产生的流量费用将会由运营商收取。\n4、更多问题如何反馈？\n欢迎您在“菜单-反馈建议”里积极反馈使用中遇到的各种问题。\n5、为什么软件读不了我的联系人？\n目前QQ通讯录（Kjava）只支持读取手机本地联系人（保存在手机），不支持读取SIM卡联系人。\n6、我的联系人都储存在SIM卡，软件如何才能读取到？\n可以通过选中全部SIM卡联系人，从SIM卡复制到手机上，此时，软件便能读取到你的联系人。\n7、查找Q信好友与检查Q信好友有什么区别？\n查找Q信好友是提供一种自主的添加好友的方式。通过输入手机号去为您匹配对应的好友。而检查Q信好友则是一种被动的添加好友方式。软件会在您选择该操作后，检索您本地通讯录里的好友是否开通了Q信并推荐给您。\n\n关于QQ通讯录(JAVA)\n此版本适用于Java手机，如在其他品牌或型号的手机上使用本软件，对于出现的任何问题，星辰公司不承担责任。\n本“软件”是由星辰公司开发，非经星辰或星辰授权开发并正式发布的其它任何由本“软件”衍生的软件均属非法，下载、安装、使用此类软件，将可能导致不可预知的风险，由此产生的一切法律责任与纠纷一概与星辰无关。\n用户不得利用本“软件”发表、传送、传播、储存违反国家法律、危害国家安全、祖国统一、社会稳定的内容，或任何不当的、侮辱诽谤的、淫秽的、暴力的及任何违反国家法律法规政策的内容；不得制造虚假身份以误导、欺骗他人或利用本“软件”批量发表、传送、传播广告信息否则，星辰有权终止用户QQ号码使用资格。\n星辰公司 版权所有\nCopyright(C) 2010-2012 XINGCHEN Inc. All rights reserved.\n网址：http://contacts.example\n手机星辰网：Http://portal.example\n客服热线：0000- 00000000\n", font, this.screen.getWidth() - 6);
      } else {
         this.lines = GraphicsUtil.wrapText("使用帮助:\n1.同步功能是什么?主要做什么?\n2.什么是\"上传通讯录\"和\"下载通讯录\"?\n3.什么是\"管理网络通讯录\"?\n4.同步功能服务要收费吗?\n5.如何修改权限,避免不断需要确认操作?\n\n1.同步功能是什么?主要做什么?\n同步功能是一个安全、免费的个人手机数据的备份管理服务.通过本地或是无线网络操作备份您手机中的资料,然后可以通过手机上网等方式进行搜索、管理、分享这些信息,同步功能是您的个人信息中心.您还可以使用PCQQ2010版本或者QQ邮箱,管理您备份在网络上的名片.\n2.什么是\"上传通讯录\"和\"下载通讯录\"?\n上传通讯录分为\"手机覆盖网络\"与\"手机合并到网络\"两种方式,选择\"手机覆盖网络\"会将手机所有通讯录上传到网络,并删除网络通讯录的数据.选择\"手机合并到网络\",会将手机所有通讯录上传到网络,只去掉两边重复的通讯录,网络数据不会删除.\n下载通讯录只有\"网络合并到手机\"一种方式,选择\"网络合并到手机\",会将网络所有通讯录下载到手机,只去掉两边重复的通讯录,手机数据不会删除.\n3.什么是\"管理网络通讯录\"?\n用手机访问http://sync.example,您可以查看备份在网络上的名片,并对它进行管理.当您手机没电或者出门忘带手机,可以借用其他手机访问这个网址,通过密码安全验证后,查找到朋友的电话号码.\n4.同步功能服务要收费吗?\n同步功能是完全免费的服务,星辰公司不收取任何费用.但是在使用过程中会产生手机上网的数据流量费用,由网络运营商收取.推荐您开通数据包月套餐,能降低您的流量资费,详情请咨询当地运营商.\n5.如何修改权限,避免不断需要确认操作?\n修改软件读取权限:左键选操作-应用软件接入-数据接入-读取用户数据,选择进第一次询问或总是允许.\n修改软件写入权限:左键选操作-应用软件接入-数据接入-增加和编辑数据,选择进第一次询问或总是允许.", font, this.screen.getWidth() - 6);
      }

      // The last line has no trailing gap, hence the final -3: with 10 lines and a 14-pixel font
      // this gives 10*17-3 = 167.
      this.textHeight = this.lines.size() * (font.getHeight() + 3) - 3;
      // The thumb is sized by the visible share of the text: bodyHeight 200 and textHeight 800
      // give a thumb of 200*200/800 = 50.
      this.thumbHeight = bodyHeight * bodyHeight / this.textHeight;
      this.setMode(3);
      this.setTitle("帮助与关于");
   }

   public void onItemChanged(Object item, int index) {
   }

   public void onSelect(Object item) {
   }

   public void onAction(Object item) {
   }

   public void onEvent(int code, Vector data) {
   }

   public void onFailure(int code, String message) {
   }

   protected void paintContent(Graphics g) {
      g.setColor(16119800);
      g.fillRect(0, 0, this.width, this.height);
      g.setColor(6118749);

      for(int index = 0; index < this.lines.size(); ++index) {
         char[] chars;
         int length = (chars = (char[])this.lines.elementAt(index)).length;
         // Each line's top edge in screen coordinates. A line is drawn only when its top lies
         // between the top bar plus margin and the soft-key bar, so a line partly scrolled off the
         // top is skipped whole rather than clipped.
         int y = topBarHeight + 3 + index * (font.getHeight() + 3) - this.scrollOffset;
         if (y >= topBarHeight + 3 && y < this.screen.getHeight() - barHeight) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            FontDrawing.drawChars(chars, 0, length, 3, y, 20, g);
         }
      }

      // The scroll bar appears only when the text is taller than the body.
      if (this.textHeight > bodyHeight) {
         this.drawScrollBar(this.thumbY, this.thumbHeight, g);
      }

      this.setMode(5);
      this.drawTabs(g);
      this.drawSoftKeys(null, "返回", g);
   }

   /**
    * Key presses are ignored and work happens on key release. A pointer press starts a gesture, a
    * drag scrolls, and a release acts as a tap. The handler names do not match the event types
    * they receive. It always returns false.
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
      case InputEvent.POINTER_DRAGGED:
         this.onPointerDragged(event.wParam, event.lParam);
         break;
      case InputEvent.POINTER_RELEASED:
         this.onPointerPressed(event.wParam, event.lParam);
      }

      return false;
   }

   public void onKeyPressed(int keyCode, int gameAction) {
   }

   private void handleKey(int keyCode, int gameAction) {
      // The OK key changes nothing, but control still falls through to the thumb recomputation
      // below.
      if (!this.screen.isOkKey(keyCode)) {
         if (this.screen.isBackKey(keyCode)) {
            this.screen.setScreen(AppController.getInstance().getSyncHome(), false);
         } else if (gameAction == Canvas.UP) {
            if (this.scrollOffset > 0) {
               this.scrollOffset = Math.max(this.scrollOffset - this.lineHeight, 0);
            }
         } else if (gameAction == Canvas.DOWN) {
            if (this.scrollOffset < this.textHeight - bodyHeight) {
               this.scrollOffset = Math.min(this.scrollOffset + this.lineHeight, this.textHeight - bodyHeight);
            }
         } else if (gameAction == Canvas.LEFT) {
            // Not logged in, with qTabState nonzero and ProfileCardScreen.state not 1, leads to
            // the enable screen; otherwise the tab switch is counted in storage before opening the
            // chat manager.
            if (!AppController.loggedIn && FriendListScreen.qTabState != 0 && ProfileCardScreen.state != 1) {
               this.screen.setScreen(AppController.getInstance().getQqEnableScreen(), false);
            } else {
               RmsStorage.addCountAndTime("switchQTab", 1, System.currentTimeMillis());
               this.screen.setScreen(AppController.getInstance().getChatManager(), true);
            }
         } else if (gameAction == Canvas.RIGHT) {
            this.screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
         // number keys: 1 page up, 4 page down, 3 to top, 6 to bottom
         } else if (keyCode == Canvas.KEY_NUM1) {
            this.scrollOffset -= bodyHeight;
            if (this.scrollOffset < 0) {
               this.scrollOffset = 0;
            }
         } else if (keyCode == Canvas.KEY_NUM4) {
            this.scrollOffset += bodyHeight;
            if (this.scrollOffset > this.textHeight - bodyHeight) {
               this.scrollOffset = this.textHeight - bodyHeight;
            }
         } else if (keyCode == Canvas.KEY_NUM3) {
            this.scrollOffset = 0;
         } else if (keyCode == Canvas.KEY_NUM6) {
            this.scrollOffset = this.textHeight - bodyHeight;
         }
      }

      // Keeps the drag base in step, so a later drag continues from the keyed position instead of
      // jumping back.
      this.savedScroll = this.scrollOffset;
      // Maps scroll range onto thumb travel: offset 300 with textHeight 800, bodyHeight 200 and
      // thumb 50 gives topBarHeight + 300*150/600 = topBarHeight + 75.
      this.thumbY = topBarHeight + this.scrollOffset * (bodyHeight - this.thumbHeight) / (this.textHeight - bodyHeight);
   }

   protected boolean onPointerReleased(int x, int y) {
      this.dragging = true;
      this.dragStartY = y;
      this.dragBaseScroll = this.savedScroll;
      // The start point is clamped to the body's edges, so a press on a bar still gives a drag
      // origin inside the body.
      if (y <= topBarHeight) {
         this.dragStartY = topBarHeight;
         return false;
      } else {
         if (y >= this.height - barHeight) {
            this.dragStartY = this.height - barHeight;
         }

         return false;
      }
   }

   public void resetScroll() {
       this.savedScroll = 0;
       this.dragBaseScroll = 0;
       this.dragStartY = 0;
       this.scrollOffset = 0;
   }

   protected boolean onPointerDragged(int x, int y) {
      this.dragging = false;
      if (y > topBarHeight && y < this.height - barHeight) {
         if (this.textHeight > bodyHeight) {
            // Content follows the finger: moving up 40 pixels from dragStartY raises the offset by
            // 40 above dragBaseScroll.
            this.scrollOffset = -(y - this.dragStartY) + this.dragBaseScroll;
            // A drag may go 3 pixels past the key limit of textHeight - bodyHeight.
            if (this.scrollOffset > this.textHeight - bodyHeight + 3) {
               this.scrollOffset = this.textHeight - bodyHeight + 3;
            } else if (this.scrollOffset < 0) {
               this.scrollOffset = 0;
            }

            if (this.savedScroll != this.scrollOffset) {
               this.savedScroll = this.scrollOffset;
            }

            this.thumbY = topBarHeight + this.scrollOffset * (bodyHeight - this.thumbHeight) / (this.textHeight - bodyHeight);
         }

         return false;
      } else {
         // Drags over the top or bottom bar leave the scroll untouched and report true.
         return true;
      }
   }

   protected boolean onPointerPressed(int x, int y) {
      // If a drag happened since the press, the release is not a tap and does nothing.
      if (!this.dragging) {
         return true;
      } else {
         // The right area goes back. On the top bar, the left third opens the friend list and
         // the middle third behaves like the move-left key.
         if (this.isInRightArea(x, y)) {
            this.screen.popScreen();
         } else if (this.isInside(x, y, 0, 0, this.width / 3, topBarHeight)) {
            this.screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
         } else if (this.isInside(x, y, this.width / 3, 0, this.width / 3, topBarHeight)) {
            if (!AppController.loggedIn && FriendListScreen.qTabState != 0 && ProfileCardScreen.state != 1) {
               this.screen.setScreen(AppController.getInstance().getQqEnableScreen(), false);
            } else {
               RmsStorage.addCountAndTime("switchQTab", 1, System.currentTimeMillis());
               this.screen.setScreen(AppController.getInstance().getChatManager(), true);
            }
         }

         this.dragging = false;
         return false;
      }
   }
}
