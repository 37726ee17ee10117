/*
 * Shows the 50 emoji of emojiCodes as a scrollable grid of 31-pixel cells, with a tooltip naming
 * the selected one, and hands the chosen code back to the owning ChatScreen. The constructor
 * derives the grid size and placement once from bounds. The keys, the pointer handlers and
 * drawGrid all share selectedIndex and firstRow: the handlers change them, and painting reads them
 * to choose the visible rows and the highlight. Choosing an emoji stores its code in the static
 * selectedEmoji, calls owner.launchTask(12) and switches back to the chat screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class EmojiPickerScreen extends MenuScreen implements IntCallback {
   private Menu menu;
   private Menu actionMenu;
   private final int modePlay = 1;
   private final int modeDelete = 2;
   private final int modeThird = 3;
   private final int modeFourth = 4;
   /**
    * Key events go to this panel first while it is visible; nothing on this screen calls its show.
    */
   private PopupPanel dialog = new PopupPanel();
   /**
    * Written just before owner.launchTask(12) on every selection path and never cleared here.
    */
   public static String selectedEmoji;
   /**
    * Position in this array is also the icon's slot in the emoji image strip, so drawEmojiIcon and
    * the selection code rely on it holding exactly the 50 entries the literals 50 and 49 assume.
    */
   public static final String[] emojiCodes = new String[] {
      "hi!",
      "!!!",
      "/微笑",
      "/撇嘴",
      "/色",
      "/发呆",
      "/得意",
      "/流泪",
      "/大哭",
      "/害羞",
      "/调皮",
      "/尴尬",
      "/发怒",
      "/呲牙",
      "/惊讶",
      "/吐",
      "/偷笑",
      "/可爱",
      "/傲慢",
      "/疑问",
      "/惊恐",
      "/流汗",
      "/大兵",
      "/衰",
      "/敲打",
      "/再见",
      "/擦汗",
      "/抠鼻",
      "/鄙视",
      "/阴险",
      "/亲亲",
      "/可怜",
      "/猪头",
      "/玫瑰",
      "/心碎",
      "/刀",
      "/便便",
      "/拥抱",
      "/强",
      "/胜利",
      "/握手",
      "/月亮",
      "/闭嘴",
      "/难过",
      "/抓狂",
      "/困",
      "/咒骂",
      "/鼓掌",
      "/委屈",
      "/菜刀"
   };
   private int gridLeft;
   private int gridTop;
   private int columns;
   private int rows;
   private int visibleRows;
   /**
    * First grid row shown; index firstRow * columns is the top-left visible cell.
    */
   private int firstRow = 0;
   /**
    * Always kept within 0..49 by the key and pointer handlers, so emojiCodes[selectedIndex] is
    * safe.
    */
   private int selectedIndex = 0;
   private ChatScreen owner;
   /**
    * Set on press and cleared after a release is handled, so a release only acts after its press
    * reached this screen, unless DeviceProfile.isSamsungModel is set.
    */
   private boolean keyPressed = false;
   private int textColor = 15987699;
   private int titleBarHeight = fontHeight + 4;

   public EmojiPickerScreen(ChatScreen owner) {
      this.owner = owner;
      // each grid cell is 31 pixels wide and high
      this.columns = (this.bounds.width - 5) / 31;
      // Ceiling of 50 / columns; with 7 columns, 50 / 7 = 7 and the remainder 1 adds a row, giving
      // 8.
      this.rows = 50 / this.columns + (50 % this.columns == 0 ? 0 : 1);
      // Rows that fit between the header strip and the bottom 22 pixels.
      this.visibleRows = (this.bounds.height - ScrollBar.lineHeight - 22) / 31;
      // Centres the grid in the width left of the 5-pixel scroll-bar strip; for a width of 240
      // there are 235 / 31 = 7 columns, and (235 - 217) / 2 = 9.
      this.gridLeft = (this.bounds.width - 5 - this.columns * 31) / 2;
      // Centres the visible rows vertically in the same band that visibleRows was measured from.
      this.gridTop = ScrollBar.lineHeight + (this.bounds.height - ScrollBar.lineHeight - 22 - this.visibleRows * 31) / 2;
      this.buildMenu();
   }

   /**
    * Both items target this screen with commands 1 and 3, which onMenuSelected receives.
    */
   private void buildMenu() {
      this.actionMenu = new Menu(2);
      this.actionMenu.addItem(new MenuItem("播放", 1, this, 0));
      this.actionMenu.addItem(new MenuItem("删除", 3, this, 0));
      this.menu = this.actionMenu;
   }

   /**
    * Sizes the box from the Graphics' current font, with 4 pixels of padding on each side and 2
    * above and below; the outline is drawn last at width-1 and height-1 so it lies on the fill's
    * edge.
    */
   public void drawTooltip(int x, int y, String text, Graphics g) {
      Font font = g.getFont();
      int boxWidth = font.stringWidth(text) + 8;
      int boxHeight = font.getHeight() + 4;
      g.setColor(255, 255, 255);
      g.fillRect(x, y, boxWidth, boxHeight);
      g.setColor(0);
      FontDrawing.drawString(text, x + 4, y + 2 + 0, 20, g);
      g.drawRect(x, y, boxWidth - 1, boxHeight - 1);
   }

   /**
    * The background goes first, then the grid with its tooltip, then the title bar and the
    * soft-key bar, which paint over the grid edges.
    */
   protected void paintContent(Graphics g) {
      g.setColor(15658742);
      g.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
      this.drawGrid(g);
      this.drawTabs(g);
      this.drawSoftKeysWithCenter("选择", "取消", null, g);
   }

   /**
    * Anchor 20 is TOP|LEFT, so (x, y) is the cell's top-left corner.
    */
   public void drawEmojiIcon(int index, int x, int y, Graphics g) {
      // the icons are laid out side by side in one 22-pixel-high strip
      GraphicsUtil.drawImageAnchored(icons.getEmoIcon(), x, y, index * 22, 0, 22, 22, 20, g);
   }

   /**
    * A touch going down only moves the selection, through onPointerReleased; the touch lifting is
    * what confirms or cancels, through onPointerPressed. The return value is false for every
    * event.
    */
   public boolean handleEvent(InputEvent event) {
      int type = event.getEventType();
      int keyCode = event.wParam;
      int gameAction = this.screen.getGameAction(keyCode);
      switch(type) {
      case InputEvent.KEY_PRESSED:
         this.onKeyPressed(keyCode, gameAction);
         break;
      case InputEvent.KEY_RELEASED:
         this.onKeyAction(keyCode, gameAction);
         break;
      case InputEvent.POINTER_PRESSED:
         this.onPointerReleased(event.wParam, event.lParam);
         break;
      case InputEvent.POINTER_RELEASED:
         this.onPointerPressed(event.wParam, event.lParam);
      }

      return false;
   }

   private int indexAt(int x, int y) {
      int index = -1;
      // Row and column come from the offset into the grid and are shifted by firstRow, so a tap
      // maps to the emoji shown there and not to the unscrolled layout. Only the cells shown count.
      if((new Rect(this.gridLeft, this.gridTop, this.columns * 31, this.visibleRows * 31)).contains(x, y)) {
         int row = (y - this.gridTop) / 31;
         int column = (x - this.gridLeft) / 31;
         index = this.firstRow * this.columns + row * this.columns + column;
         // Cells in the last grid row past index 49 are empty and give -1.
         if(index < 0 || index > 49) {
            index = -1;
         }
      }

      return index;
   }

   public ChatScreen getOwner() {
      return this.owner;
   }

   public boolean onPointerReleased(int x, int y) {
      int index = this.indexAt(x, y);
      if(index != -1) {
         this.selectedIndex = index;
      }

      return false;
   }

   public boolean onPointerPressed(int x, int y) {
      // Confirms from the left soft-key area, or when the tap lands on the cell already selected;
      // with the press handler having just selected the cell under the finger, a single tap on a
      // cell normally picks it.
      if(this.isInLeftArea(x, y) && this.selectedIndex >= 0 && this.selectedIndex < 50 || this.indexAt(x, y) == this.selectedIndex) {
         selectedEmoji = emojiCodes[this.selectedIndex];
         this.owner.launchTask(12);
         this.screen.setScreen(AppController.getInstance().getChatScreen(), false);
      } else if(this.isInRightArea(x, y)) {
         this.screen.setScreen(AppController.getInstance().getChatScreen(), false);
      }

      return false;
   }

   public void onKeyPressed(int keyCode, int gameAction) {
      this.keyPressed = true;
   }

   /**
    * rowInView and firstIndex are taken before the move, so each branch compares the old position
    * with the visible window.
    */
   private void onKeyAction(int keyCode, int gameAction) {
      int rowInView = this.selectedIndex / this.columns - this.firstRow;
      int firstIndex = this.firstRow * this.columns;
      if(DeviceProfile.isSamsungModel || this.keyPressed) {
         if(this.dialog.isVisible()) {
            this.dialog.handleKey(keyCode);
         } else if(this.menu.isVisible()) {
            this.menu.handleKey(keyCode);
         } else {
            if(this.screen.isOkKey(keyCode)) {
               selectedEmoji = emojiCodes[this.selectedIndex];
               this.owner.launchTask(12);
               this.screen.setScreen(AppController.getInstance().getChatScreen(), false);
            } else if(this.screen.isBackKey(keyCode)) {
               this.screen.setScreen(AppController.getInstance().getChatScreen(), false);
            } else if(gameAction == Canvas.UP) {
               if(this.selectedIndex - this.columns >= 0) {
                  this.selectedIndex -= this.columns;
                  // Moving up from the top visible row scrolls the window one row up.
                  if(rowInView == 0) {
                     --this.firstRow;
                  }
               }
            } else if(gameAction == Canvas.DOWN) {
               if(this.selectedIndex / this.columns < this.rows - 1) {
                  // Scrolls down when the selection was on the bottom visible row before the move.
                  if(rowInView == this.visibleRows - 1) {
                     ++this.firstRow;
                  }

                  // Moving down into a short last row clamps to the final emoji; with 7 columns,
                  // 45 + 7 = 52 becomes 49.
                  this.selectedIndex = this.selectedIndex + this.columns > 49?49:this.selectedIndex + this.columns;
               }
            } else if(gameAction == Canvas.LEFT) {
               if(this.selectedIndex > 0) {
                  --this.selectedIndex;
                  // Stepping left past the first visible cell wraps to the previous row's end,
                  // which lies one row above the window.
                  if(this.selectedIndex < firstIndex) {
                     --this.firstRow;
                  }
               }
            } else if(gameAction == Canvas.RIGHT) {
               if(this.selectedIndex < 49) {
                  ++this.selectedIndex;
                  // firstIndex + columns * visibleRows - 1 is the last visible cell; with 7
                  // columns, 4 visible rows and firstRow 1 that is 34, so stepping from 34 to 35
                  // scrolls one row.
                  if(this.selectedIndex > firstIndex + this.columns * this.visibleRows - 1) {
                     ++this.firstRow;
                  }
               }
            } else if(gameAction == Canvas.FIRE) {
               selectedEmoji = emojiCodes[this.selectedIndex];
               this.owner.launchTask(12);
               this.screen.setScreen(AppController.getInstance().getChatScreen(), false);
            }
         }

         this.keyPressed = false;
      }
   }

   public void onMenuSelected(int command) {
      switch(command) {
      case 1:
      case 3:
      case 4:
      default:
      case 2:
      }
   }

   protected void drawTabs(Graphics g) {
      UiDraw.drawGradientClipped(0, 0, this.screen.getWidth(), this.titleBarHeight, 6533872, 3441860, 1, false, g);
      g.setColor(this.textColor);
      g.drawString("插入表情", this.screen.getWidth() / 2 - g.getFont().stringWidth("插入表情") / 2, 2, 20);
   }

   /**
    * The text baseline sits (barHeight - fontHeight) / 2 above the screen bottom, centring it in
    * the bar; anchors 36, 33 and 40 are BOTTOM with LEFT, HCENTER and RIGHT.
    */
   protected void drawSoftKeysWithCenter(String leftText, String rightText, String centerText, Graphics g) {
      g.setColor(2960685);
      g.fillRect(0, this.screen.getHeight() - MenuScreen.barHeight, this.screen.getWidth(), MenuScreen.barHeight);
      g.setFont(font);
      g.setColor(15987699);
      if(leftText != null) {
         g.drawString(leftText, 3, this.height - (MenuScreen.barHeight - fontHeight) / 2, 36);
      }

      if(centerText != null) {
         g.drawString(centerText, this.width / 2, this.height - (MenuScreen.barHeight - fontHeight) / 2, 33);
      }

      if(rightText != null) {
         g.drawString(rightText, this.width - 3, this.height - (MenuScreen.barHeight - fontHeight) / 2, 40);
      }
   }

   protected void drawGrid(Graphics g) {
      int firstIndex = this.firstRow * this.columns;
      String tooltipText = null;
      int tooltipX = 0;
      int tooltipY = 0;

      for(int index = 0; index < 50; ++index) {
         // Only indexes in the window firstIndex .. firstIndex + visibleRows * columns - 1 are
         // placed, relative to the top-left visible cell.
         if(index >= firstIndex && index < firstIndex + this.visibleRows * this.columns) {
            int cellX = this.gridLeft + (index - firstIndex) % this.columns * 31;
            int cellY = this.gridTop + (index - firstIndex) / this.columns * 31;
            int inset = 4;
            if(index == this.selectedIndex) {
               g.setColor(0);
               // A 25-pixel frame starting 2 pixels outside the 22-pixel icon, with a coloured
               // fill behind the icon.
               g.drawRect(cellX + inset - 2, cellY + inset - 2, 25, 25);
               g.setColor(7975445);
               g.fillRect(cellX + inset, cellY + inset, 22, 22);
               tooltipText = emojiCodes[index];
               int tipWidth = FontDrawing.plainFontSmall.stringWidth(tooltipText) + 8;
               int tipHeight = FontDrawing.plainFontSmall.getHeight() + 4;
               // The tooltip starts 4 pixels right of the icon and sits above it; with cellX 102
               // and inset 4, tipX = 102 + 2 + 22 + 4 = 130.
               int tipX = cellX + inset - 2 + 22 + 4;
               int tipY = cellY + inset - 2 - tipHeight;
               // keep the tooltip inside the visible area
               if(tipX + tipWidth > this.bounds.width - 5) {
                  tipX = this.bounds.width - 5 - tipWidth;
               }

               if(tipY < ScrollBar.lineHeight) {
                  // When the tooltip would overlap the header, it moves below the icon by its own
                  // height plus the icon and the gap.
                  tipY = tipY + tipHeight + 22 + 4;
               }

               tooltipX = tipX;
               tooltipY = tipY;
            }

            this.drawEmojiIcon(index, cellX + inset, cellY + inset, g);
         }
      }

      // Drawn after the loop so later icons cannot paint over the tooltip.
      if(tooltipText != null) {
         g.setFont(font);
         this.drawTooltip(tooltipX, tooltipY, tooltipText, g);
         g.setFont(font);
      }

      // The bar follows the selected row rather than firstRow, over the same band the grid uses.
      ScrollBar.drawScrollBar(this.selectedIndex / this.columns, this.rows, this.visibleRows, this.bounds.width - 5, ScrollBar.lineHeight, this.bounds.height - ScrollBar.lineHeight - 22, g);
   }
}
