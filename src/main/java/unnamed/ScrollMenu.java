/*
 * Shows a vertical list of ListItem rows with a highlighted selection, driven by arrow, page,
 * jump-to-first and jump-to-last keys and by pointer taps and drags, with a scroll-bar thumb. The
 * first added item fixes the row height, the rows per view and the bottom of the view. Scrolling
 * is a pixel offset added to each row's y in paint, which also copies items into itemViews, marks
 * the selected row and draws only rows fully inside the view. selectedIndex and scrollOffset are
 * static, so all ScrollMenu instances share one selection and scroll position.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollMenu extends Widget {
	public static int selectedIndex = 0; // 当前选择索引
	/**
	 * Pixel shift added to every row's y; scrolling down one row subtracts itemHeight.
	 */
	private static int scrollOffset = 0; // 显示项目偏移量
	private int itemHeight; // 项目的高度
	public int visibleRows = 8; // 显示项目数目,根据top,bottom自动计算
	private int topY; // 窗口顶和底位置
	public int bottomY; // 窗口顶和底位置
	private int viewHeight;
	private Font font = FontDrawing.proportionalFontSmall; // 字体
	public GrowableBuffer items = new GrowableBuffer(); // 项目表
	
	protected int scrollBarX = super.screen.getWidth(); // 滚动条位置
	private int thumbHeight = 0; // 滚动条拖块长度
	public int thumbY = 0; // 滚动条拖块位置
	protected int scrollTrackLength = 0; // 滚动条轨道长度
	protected int trackWidth = 4; // 滚动条轨道的宽度
	protected int thumbWidth = 2; // 滚动条拖块的宽度(像素个数)
	protected boolean scrollable = false; // 有滚动条

	/** 图片 */
	private Image bulletImage = AppUtil.loadImage("/piont1.png");
	private Image selectedBulletImage = AppUtil.loadImage("/piont3.png");
	private Image dividerImage = AppUtil.loadImage("/piont2.png");

	// 当前显示的菜单项目
	private ListItem[] itemViews;
	private int lastPointerY;
	
	public static int defaultThumbY = 0; // 滚动块默认位置
	private static boolean firstShow = true;

	public ScrollMenu(int top){
		topY = top;
		thumbY = topY;
	}

	/** 添加项目 */
	public void addItem(String label, String description) {
		ListItem item = new ListItem(this, label, description, bulletImage, selectedBulletImage, dividerImage);
		// The first item fixes the row height and the rows per view. thumbY still equals topY
		// here, so the rows fill the space from topY to the bottom bar; e.g. canvas 320, top 40,
		// bar 30 and rows 25 high give 250 / 25 = 10 rows, bottomY 290 and viewHeight 250.
		if (itemHeight == 0) {
			itemHeight = ListItem.heightOf(item);
			visibleRows = (MainCanvas.getInstance().getHeight() - thumbY - MenuScreen.barHeight) / itemHeight;
		}
		if (bottomY == 0) {
			bottomY = visibleRows * itemHeight + topY;
			viewHeight = visibleRows * itemHeight;
		}
		items.addObject(item);
		item = null;
		// 如果还不可滚动
		if (!scrollable && items.size() * itemHeight > viewHeight) {
			scrollable = true;
		}
		// View height squared over the total height plus one row; 20 rows of 25 in a 250 view give
		// 250 * 250 / 525 = 119.
		thumbHeight = viewHeight * viewHeight / (items.size() * itemHeight + itemHeight); // 滚动条拖块长度
		// Sized to the item count only; paint fills it, so pointer hit-testing needs a paint after
		// the last addItem.
		itemViews = new ListItem[items.size()];
	}

	/** 绘制 */
	public void paint(Graphics g) {
		for (int i = 0; i < items.size(); i++) {
			itemViews[i] = (ListItem) items.getObject(i);
			if (selectedIndex == i) {
				itemViews[i].setSelected(true);
			} else {
				itemViews[i].setSelected(false);
			}
			itemViews[i].setY(topY + i * ListItem.heightOf(itemViews[i]) + scrollOffset);
			// Rows only partly inside topY..bottomY are skipped, not clipped.
			if (ListItem.yOf(itemViews[i]) + itemHeight > bottomY || ListItem.yOf(itemViews[i]) < topY) {
				continue;
			}
			ListItem.drawItem(itemViews[i], g);
		}
		// 描绘滚动条
		if (scrollable) {
			drawScrollBar(this.thumbY, thumbHeight, g);
		}
	}

	// 1 = UP
	// 6 = DOWN
	/** Handle keys */
	public void handleKey(int keyCode) {
		// keyCode is compared as it is with game-action constants (UP, DOWN) and with key-code
		// constants (KEY_NUM1, 3, 4, 6), so the caller must pass the matching kind of value.
		if (keyCode == Canvas.UP) {
			// 选择上一个项目
			if (selectedIndex > 0) {
				selectedIndex--;
				if (topY + itemHeight * selectedIndex + scrollOffset < topY) {
					scrollOffset = scrollOffset + itemHeight;
				}
			} else // 回到末尾位置
			{
				selectedIndex = items.size() - 1;
				if (items.size() > visibleRows) {
					// Scrolls to the exact fit, so the last item sits on the bottom row, as the
					// page keys leave it.
					scrollOffset = -(items.size() - visibleRows) * itemHeight;
				}
			}
			try {
				// Maps the absolute scrollOffset onto the free track; the catch covers a zero
				// divisor when the items exactly fill the view. With 20 rows of 25, view 250 and
				// thumb 119, the end offset -250 gives topY + 131, which puts the thumb's bottom
				// at bottomY.
				thumbY = topY + (Math.abs(scrollOffset) * (viewHeight - thumbHeight) / (items.size() * itemHeight - viewHeight));
			} catch (Exception e) {
			}
		} else if (keyCode == Canvas.DOWN) {
			// 选择下一个项目
			if (selectedIndex < items.size() - 1) {
				selectedIndex++;
				if ((topY + itemHeight * selectedIndex + scrollOffset + itemHeight) > bottomY) {
					scrollOffset = scrollOffset - itemHeight;
				}
			} else// 回到起始位置
			{
				selectedIndex = 0;
				if (items.size() > visibleRows) {
					scrollOffset = 0;
					thumbY = topY;
				}
			}
			try {
				thumbY = topY + (Math.abs(scrollOffset) * (viewHeight - thumbHeight) / (items.size() * itemHeight - viewHeight));
			} catch (Exception e) {
			}
		} else if (keyCode == 260) {

		} else if (keyCode == Canvas.KEY_NUM1) {
			// 上翻页
			if (selectedIndex - visibleRows >= 0) {
				// Less than another page above: jump straight to the first item. With 10 rows per
				// page, selection 15 goes to 0 and selection 25 goes to 15.
				if (selectedIndex - visibleRows < visibleRows) {
					selectedIndex = 0;
					scrollOffset = 0;
					thumbY = topY;
				} else {
					selectedIndex = selectedIndex - visibleRows;
					if (((topY) + (itemHeight) * selectedIndex + (scrollOffset)) < (topY)) {
						scrollOffset = scrollOffset + itemHeight * visibleRows;
					}
					// The page keys divide by (size + 1) * itemHeight - view, where the arrow keys
					// divide by size * itemHeight - view.
					thumbY = topY
							+ (Math.abs(scrollOffset)
									* ((visibleRows * itemHeight) - (thumbHeight))
									/ (items.size() * itemHeight + itemHeight - visibleRows * itemHeight));
				}
			} else // 回到前部
			{
				if (!(selectedIndex == 0)) {
					selectedIndex = 0;
					scrollOffset = 0;
				}
			}
		} else if (keyCode == Canvas.KEY_NUM4) {
			// 下翻页
			if (selectedIndex + visibleRows <= items.size() - 1)
			{
				// If less than a page would remain after the jump, go to the last item with the
				// offset that puts it on the bottom row, -(size - visibleRows) * itemHeight.
				if ((items.size() - 1 - (selectedIndex + visibleRows)) < visibleRows) {
					selectedIndex = items.size() - 1;
					scrollOffset = -(items.size() - 1 - visibleRows + 1) * itemHeight;
					thumbY = topY + (Math.abs(scrollOffset) * ((visibleRows * itemHeight) - (thumbHeight))
									/ (items.size() * itemHeight + itemHeight - visibleRows * itemHeight));

				} else {
					selectedIndex = selectedIndex + visibleRows;
					if ((topY + itemHeight * selectedIndex + (2 * itemHeight) + scrollOffset) > bottomY) {
						scrollOffset = scrollOffset - itemHeight * visibleRows;
					}
					thumbY = topY + (Math.abs(scrollOffset) * ((visibleRows * itemHeight) - (thumbHeight))
									/ (items.size() * itemHeight + itemHeight - visibleRows * itemHeight));
				}

			} else // 回到末尾
			{
				if (!(selectedIndex == items.size() - 1)) {
					selectedIndex = items.size() - 1;
					scrollOffset = -(items.size() - 1 - visibleRows + 1) * itemHeight;
					thumbY = topY + (Math.abs(scrollOffset) * ((visibleRows * itemHeight) - (thumbHeight))
									/ (items.size() * itemHeight + itemHeight - visibleRows * itemHeight));
				}

			}
		} else if (keyCode == Canvas.KEY_NUM3) {
			// 回到起始
			selectedIndex = 0;
			scrollOffset = 0;
			thumbY = topY;
		} else if (keyCode == Canvas.KEY_NUM6) {
			// 回到末尾
			selectedIndex = items.size() - 1;
			scrollOffset = -(items.size() - 1 - visibleRows + 1) * itemHeight;
			thumbY = bottomY - thumbHeight;
		}
	}

	/** 绘制滚动条 */
	protected void drawScrollBar(int scrollY, int height, Graphics g) {
		g.setColor(0xf5f7f8);
		g.fillRect(scrollBarX - 1 - trackWidth, topY + 2,
				trackWidth, scrollTrackLength);

		g.setColor(0x588396);
		g.fillRect(scrollBarX - trackWidth, scrollY, thumbWidth, height);
	}

	public boolean onPointerReleased(int x, int y) {

		lastPointerY = y;
		for (int i = 0; i < items.size(); i++) {
			// Hit-tests the row positions stored by the last paint, including rows scrolled out of
			// view; x is limited to 240 pixels.
			if ((x >= ListItem.xOf(itemViews[i])) && (x <= 240) && (y >= ListItem.yOf(itemViews[i]))
					&& (y <= ListItem.yOf(itemViews[i]) + ListItem.heightOf(itemViews[i]))) {
				selectedIndex = i;
				return true;
			}
		}
		return false;
	}

	public boolean onPointerDragged(int x, int y) {
		if (y > lastPointerY) {
			// Each drag of more than 10 pixels from the last step moves the selection one row,
			// upward when the pointer moves down. lastPointerY moves only on a step, so small
			// moves add up.
			if (selectedIndex > 0 && Math.abs((lastPointerY - y)) > 10) {
				lastPointerY = y;
				selectedIndex--;
				if (topY + itemHeight * selectedIndex + scrollOffset < topY) {
					scrollOffset = scrollOffset + itemHeight;
				}
			}
		} else {
			if (selectedIndex < items.size() - 1 && Math.abs((lastPointerY - y)) > 10) {
				lastPointerY = y;
				selectedIndex++;
				if ((topY + itemHeight * selectedIndex + scrollOffset + itemHeight) > bottomY) {
					scrollOffset = scrollOffset - itemHeight;
				}
			}
		}
		try {
			thumbY = topY + (Math.abs(scrollOffset) * (viewHeight - thumbHeight) / (items.size() * itemHeight - viewHeight));
		} catch (Exception e) {
		}
		return false;
	}

	public void syncBounds(boolean forceUpdate) {
		super.syncBounds(forceUpdate);
		// 首次显示时移到第一项
		if (ScrollMenu.firstShow && this.items.size() > 0) {
			// firstShow is static, so this reset happens once per run, on the first sync of any
			// menu that has items; later menus keep the shared selection.
			ScrollMenu.firstShow = false;
			ScrollMenu.selectedIndex = 0;
			ScrollMenu.scrollOffset = 0;
		}

		thumbY = defaultThumbY;
	}
}
