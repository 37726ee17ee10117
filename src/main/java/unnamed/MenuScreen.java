/*
 * Base screen that paints a top bar or tab bar, a soft-key bar along the bottom edge and a scroll
 * bar, and gives empty default handlers for item, completion and queue events so that subclasses
 * override only what they need. The constructor registers the instance with the message manager
 * and the download queue, resets the shared text-field colors, and derives bodyHeight and
 * contentHeight from the screen size captured in the field initializers. drawTabs picks its layout
 * from mode: modes 1 and 3 draw a centered title, while modes 2, 4 and 5 draw a three-slot tab bar
 * with a different slot focused. flashing is static, so a queue callback on one screen changes the
 * badge drawn by every screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 带标题栏、标签栏和软键栏绘制的基础界面
 *
 */
public class MenuScreen extends Widget implements ItemListener, Completion, QueueListener {

	private PopupPanel toolbar = new PopupPanel();

	/**
	 * Selects the layout in drawTabs; values other than 1 to 5 draw nothing there.
	 */
	protected int mode = 1;
	protected String title = "";
	protected ImageResources icons;
	public Image badgeImage;
	protected Font font = FontDrawing.proportionalFontSmall;
	protected int fontHeight = font.getHeight();
	protected int cjkCharWidth = font.charWidth('国');
	/**
	 * width and height are read once, when the object is built, so later size changes of the
	 * screen are not seen by methods that use these fields.
	 */
	protected int width = super.screen.getWidth();
	protected int height = super.screen.getHeight();
	/**
	 * Static and shared by every screen, including the symbol panel's soft-key bar; the
	 * constructor can only raise it, to fontHeight + 2.
	 */
	public static int barHeight = 22;
	public static int topBarHeight = 30;
	public static int tabHeight = 30;
	protected int contentHeight = 0;
	protected int scrollBarWidth = 4;
	protected int scrollThumbWidth = 2;
	protected int bodyHeight = 0;
	public static int zoomLevel = 0;

	protected static boolean flashing = false;

	public MenuScreen() {

		MessageManager.getInstance().setFailureHandler(this);
		DownloadQueue.getInstance().setListener(this);

		//初始化图标集
		icons = new ImageResources();

		//设置主题色
		MultiTapTextField.setColors(1933228, 6397655, 1933228, 9948126, 9948126, 16777215, 9948126);

		badgeImage = AppUtil.loadImage("/07.png");

		topBarHeight = 30;
		barHeight = Math.max(fontHeight + 2, barHeight);
		// Example: height 320, top bar 30 and bar 22 give a bodyHeight of 268 and a contentHeight
		// of 264; contentHeight is the track length that drawScrollBar uses.
		bodyHeight = height - topBarHeight - barHeight;
		contentHeight = bodyHeight - 4;

	}

	protected void drawSoftKeysWithCenter(String leftText, String rightText, String centerText, Graphics g) {

		//draw menu background
		g.setColor(2960685);
		g.fillRect(0, super.screen.getHeight() - barHeight, super.screen.getWidth(), barHeight);

		g.setFont(font);
		g.setColor(15987699);
		//draw left text
		if (leftText != null) {
			// A BOTTOM anchor at height - (barHeight - fontHeight) / 2 centers the label
			// vertically in the bar; with a bar of 22 and a font of 16 the text bottom is 3 pixels
			// above the screen edge.
			g.drawString(leftText, 3, height - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.LEFT);
		}
		//draw center text
		if (centerText != null) {
			g.drawString(centerText, width / 2, height - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.HCENTER);
		}
		//draw right text
		if (rightText != null) {
			g.drawString(rightText, width - 3, height - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	protected void drawSoftKeys(String leftText, String rightText, Graphics g) {

		//draw menu background		
		g.setColor(2960685);
		g.fillRect(0, super.screen.getHeight() - barHeight, super.screen.getWidth(), barHeight);

		g.setFont(font);
		g.setColor(15987699);
		//draw left text
		if (leftText != null) {
			// Unlike the other soft-key methods, this one reads the live screen height for the
			// label instead of the cached height field.
			g.drawString(leftText, 3, super.screen.getHeight() - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.LEFT);
		}
		//draw right text
		if (rightText != null) {
			g.drawString(rightText, width - 3, super.screen.getHeight() - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	protected void drawTabs(Graphics g) {

		switch (mode) {

			case 1: {
				int titleLeft = super.screen.getWidth() / 2;
				int titleTop = (topBarHeight - fontHeight) / 2;

				g.setColor(0);
				g.drawRect(0, 0, super.screen.getWidth(), topBarHeight);

				//draw title
				g.setColor(13954553);
				g.setFont(font);
				g.drawString(title, titleLeft, titleTop, Graphics.HCENTER | Graphics.TOP);
			}
				break;
			case 2: {

				// Example for a width of 240: extra is 8 and every is 78, so the focus patch
				// starts 8 pixels in and the selected friend icon is centered in that 78-pixel
				// slot; the other two icons sit at one third and two thirds of the width.
				int extra = super.screen.getWidth() / 30;
				int every = super.screen.getWidth() / 3 - extra / 4;

				GraphicsUtil.drawNinePatch(g, icons.getTabBarIcon(), 0, 0, super.screen.getWidth(), 0, 1);

				GraphicsUtil.drawNinePatch(g, icons.getTabFocusIcon(), extra, 2, every, 0, 1);
				g.drawImage(icons.getTabFriendSelectedIcon(), (every - icons.getTabFriendSelectedIcon().getWidth()) / 2 + extra, 2, Graphics.TOP | Graphics.LEFT);

				g.drawImage(icons.getTabQxinIcon(), (every - icons.getTabQxinIcon().getWidth()) / 2 + super.screen.getWidth() * 1 / 3 + extra, 2, Graphics.TOP | Graphics.LEFT);
				g.drawImage(icons.getTabPimIcon(), (every - icons.getTabPimIcon().getWidth()) / 2 + super.screen.getWidth() * 2 / 3, 2, Graphics.TOP | Graphics.LEFT);

				// The badge over the first slot appears while FriendItem.newCount is positive, and
				// the one over the second slot while the static flashing flag is set.
				if (FriendItem.newCount > 0) {
					g.setColor(0xff);
					g.drawImage(badgeImage, extra + 10, 1, 0);
				}

				if (flashing) {
					g.setColor(0xff);
					g.drawImage(badgeImage, super.screen.getWidth() / 3 + 10 + 3, 4 + 1, 0);
				}

			}// friends tab
				break;
			case 3: {

				int titleLeft = super.screen.getWidth() / 2;
				int titleTop = (topBarHeight - fontHeight) / 2;

				// The gradient is drawn first, so the outline and the white title end up on top of
				// it.
				UiDraw.drawGradientClipped(0, 0, super.screen.getWidth(), topBarHeight, 6533872, 3441860, 1, false, g);

				g.setColor(0);
				g.drawRect(0, 0, super.screen.getWidth() - 1, topBarHeight);

				g.setColor(3574969);

				//draw title
				g.setColor(0xffffff);
				g.setFont(font);

				g.drawString(title, titleLeft, titleTop, Graphics.HCENTER | Graphics.TOP);

			}
				break;
			case 4: {

				// Example for a width of 240: extra is 88 and every is 78, so the focus patch
				// covers the second slot, while the friend icon stays at the 1/30 offset that mode
				// 2 uses for focus.
				int extra = super.screen.getWidth() * 11 / 30;
				int every = super.screen.getWidth() / 3 - extra / 44;

				GraphicsUtil.drawNinePatch(g, icons.getTabBarIcon(), 0, 0, super.screen.getWidth(), 0, 1);
				GraphicsUtil.drawNinePatch(g, icons.getTabFocusIcon(), extra, 2, every, 0, 1);
				g.drawImage(icons.getTabQxinSelectedIcon(), (every - icons.getTabQxinSelectedIcon().getWidth()) / 2 + extra, 2, Graphics.TOP | Graphics.LEFT);

				g.drawImage(icons.getTabFriendIcon(), (every - icons.getTabFriendIcon().getWidth()) / 2 + super.screen.getWidth() / 30, 2, Graphics.TOP | Graphics.LEFT);
				g.drawImage(icons.getTabPimIcon(), (every - icons.getTabPimIcon().getWidth()) / 2 + super.screen.getWidth() * 2 / 3, 2, Graphics.TOP | Graphics.LEFT);

				if (FriendItem.newCount > 0) {
					g.setColor(0xff);
					g.drawImage(badgeImage, super.screen.getWidth() / 30 + 10, 1, 0);
				}

				if (flashing) {
					g.setColor(0xff);
					g.drawImage(badgeImage, super.screen.getWidth() / 3 + 10 + 3, 4 + 1, 0);
				}

			}// Q信 tab
				break;
			case 5: {

				// Example for a width of 240: extra is 168, and the focus patch is 240 - 168 - 8 =
				// 64 pixels wide, ending one thirtieth of the width short of the right edge.
				int extra = super.screen.getWidth() * 21 / 30;
				int every = super.screen.getWidth() / 3 - extra / 924;

				GraphicsUtil.drawNinePatch(g, icons.getTabBarIcon(), 0, 0, super.screen.getWidth(), 0, 1);
				GraphicsUtil.drawNinePatch(g, icons.getTabFocusIcon(), extra, 2, super.screen.getWidth() - extra - super.screen.getWidth() / 30, 0, 1);
				g.drawImage(icons.getTabPimSelectedIcon(), (every - icons.getTabPimSelectedIcon().getWidth()) / 2 + super.screen.getWidth() * 2 / 3, 2, Graphics.TOP | Graphics.LEFT);

				g.drawImage(icons.getTabFriendIcon(), (every - icons.getTabFriendIcon().getWidth()) / 2 + super.screen.getWidth() / 30, 2, Graphics.TOP | Graphics.LEFT);
				g.drawImage(icons.getTabQxinIcon(), (every - icons.getTabQxinIcon().getWidth()) / 2 + super.screen.getWidth() * 11 / 30, 2, Graphics.TOP | Graphics.LEFT);

				if (FriendItem.newCount > 0) {
					g.setColor(0xff);
					g.drawImage(badgeImage, super.screen.getWidth() / 30 + 10, 1, 0);
				}

				if (flashing) {
					g.setColor(0xff);
					g.drawImage(badgeImage, super.screen.getWidth() / 3 + 10 + 3, 4 + 1, 0);
				}

			}// sync tab
				break;
			default:
			break;

		}
	}

	/**
	 * thumbY is an absolute screen y position and thumbHeight the thumb length.
	 */
	protected void drawScrollBar(int thumbY, int thumbHeight, Graphics g) {
		g.setColor(16119800);
		// The track begins 2 pixels below the top bar and runs for contentHeight pixels; for a
		// width of 240 it covers x 235 to 238, and the 2-pixel thumb covers x 236 to 237.
		g.fillRect(width - 1 - scrollBarWidth, topBarHeight + 2, scrollBarWidth, contentHeight);
		g.setColor(5800854);
		g.fillRect(width - scrollBarWidth, thumbY, scrollThumbWidth, thumbHeight);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public synchronized void setTitle(String text) {
		this.title = text;
	}

	protected void paintContent(Graphics g) {
		//draw toolbar
		if (toolbar.isVisible()) {
			// The toolbar receives the y of the top of the soft-key bar, and the soft keys are
			// then repainted with the toolbar's left label and an empty right label.
			toolbar.paint(height - barHeight, g);
			drawSoftKeys(toolbar.getLeftButtonText(), "", g);
		}
	}

	public void onAction(Object item) {
		//do nothing 
	}

	public void onItemChanged(Object item, int index) {
		//do nothing 
	}

	public void onSelect(Object item) {
		//do nothing 
	}

	public void onFailure(int code, String reason) {}

	public void onEvent(int code, Vector args) {}

	public void onDone() {
		System.out.println("网络连接异常!");
	}

	public void onItemsAvailable() {
		// Sets the static flag and repaints at once, so the second-slot badge shows or hides
		// without waiting for other input.
		flashing = true;
		super.screen.repaintArea();
	}

	public void onItemsEmpty() {
		flashing = false;
		super.screen.repaintArea();
	}

	/**
	 * The left label is hidden while selectedCount is 0 or below; the bar background is still drawn.
	 */
	protected void drawSoftKeysWithCenterIf(String leftText, String rightText, String centerText, Graphics g, int selectedCount) {
		//draw menu background
		g.setColor(2960685);
		g.fillRect(0, super.screen.getHeight() - barHeight, super.screen.getWidth(), barHeight);

		g.setFont(font);
		g.setColor(15987699);
		//draw left text
		if (leftText != null && selectedCount > 0) {
			g.drawString(leftText, 3, height - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.LEFT);
		}
		//draw center text
		if (centerText != null) {
			g.drawString(centerText, width / 2, height - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.HCENTER);
		}
		//draw right text
		if (rightText != null) {
			g.drawString(rightText, width - 3, height - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Same as drawSoftKeys but using the cached height, and the left label is skipped while
	 * selectedCount is 0 or below.
	 */
	protected void drawSoftKeysIf(String leftText, String rightText, Graphics g, int selectedCount) {
		//draw menu background		
		g.setColor(2960685);
		g.fillRect(0, super.screen.getHeight() - barHeight, super.screen.getWidth(), barHeight);

		g.setFont(font);
		g.setColor(15987699);
		//draw left text
		if (leftText != null && selectedCount > 0) {
			g.drawString(leftText, 3, height - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.LEFT);
		}
		//draw right text
		if (rightText != null) {
			g.drawString(rightText, width - 3, height - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
}
