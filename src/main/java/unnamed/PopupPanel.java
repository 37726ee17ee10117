/*
 * Shows a modal popup over a dimmed screen, growing upward from a given bottom y, with an optional
 * gradient title bar, a nine-patch background, up to visibleCount text rows and a scroll bar when
 * they overflow. show stores the title, button labels, listener and request code and passes the
 * text to setText, which keeps it pending. The next paint wraps it into char[] lines that fit the
 * canvas width, then draws them. Key and pointer input reach the ItemListener as onSelect,
 * onItemChanged or onAction, and clear drops the listener, text and title and marks the panel
 * hidden.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Modal popup in two modes. Mode 0 shows wrapped text lines; mode 1 shows a selectable list from
 * choiceItems with a cursor.
 */
public class PopupPanel extends Widget {
	private Vector items = null;
	private final Font font = FontDrawing.proportionalFontSmall;
	private final int lineHeight = font.getHeight();
	private final int itemHeight = lineHeight + 2;
	private ItemListener listener;
	private String leftButtonText, rightButtonText;
	private String title;
	private int scrollOffset = 0;
	private int visibleCount = 5; // 显示行数
	private int minRows = 2; // 至少显示行数
	private boolean visible = false;
	private String pendingText = null; // 未处理的字符串文本
	/**
	 * Static, so allocateId hands out ids unique across all PopupPanel instances: 0 on the first
	 * call, then 1, 2 and so on.
	 */
	private static int idCounter = 0; // 为了唯一标识某个弹出窗口
	private int mode = 0;// 0:显示详细信息 1：选择
	private Vector choiceItems = null; // 选择时提供的选项
	private int cursor = 0;

	private int requestCode = -1;

	public int focusIndex = 0;

	public static final int allocateId() {
		return idCounter++;
	}

	// 重排表格，将文字转换为表格
	public void layoutItems() {
		if (pendingText == null) // 文本为空
		{
			items = new Vector();
			return;
		}

		// 将文本按宽度分段处理
		items = GraphicsUtil.wrapText(this.pendingText, this.font, MainCanvas.getInstance().getWidth() - 10 - UiMetrics.paddingSmall);
		// Cleared so that paint, which wraps only while pendingText is set and items is null, does
		// not wrap again.
		pendingText = null;
	}

	private Image backgroundImage; // 背景图片

	public PopupPanel() {
		backgroundImage = AppUtil.loadImage("/tanchu02.png");
	}

	// 绘制滚动条
	private void drawScrollBar(int offset, int visibleCount, int totalCount,
			int x, int y, int trackHeight, Graphics g) {
		// 必须有滚动条
		if ((offset < 0) || (offset > totalCount - 1)
				|| (visibleCount >= totalCount))
			return;

		// 滚动条背景
		g.setColor(0xf3f3f3);
		g.fillRect(x, y, 4, trackHeight);

		// 滚动块
		int thumbHeight = visibleCount * trackHeight / totalCount;
		// Thumb height is the visible share of the track: 5 of 20 rows on an 80-pixel track gives
		// 20, and offset 10 puts the thumb 40 pixels down.
		if (thumbHeight < 8) // 最小高度为8
			thumbHeight = 8;
		int thumbY = y + offset * trackHeight / totalCount;
		g.setColor(0x77b4);
		g.fillRect(x, thumbY, 4, thumbHeight);
		g.setColor(0xf3f3f3);
		g.drawRect(x, thumbY, 3, thumbHeight - 1);
	}

	private void drawContents(int popupY, Graphics g) {
		UiDraw.drawTranslucentRect(g, 0, 0, MainCanvas.getInstance().getWidth(), MainCanvas.getInstance().getHeight() - UiMetrics.rowHeight);

		int size = 0;
		if (mode == 1) {
			size = (choiceItems == null) ? 0 : choiceItems.size();
		} else if (mode == 0) {
			size = (items == null) ? 0 : items.size();
		}

		// 设置参数：行数，总高度，开始位置(前部透明区高度)
		int rows = this.visibleCount;
		// Rows shown lie between minRows and visibleCount: 0 items give 2 rows, 3 give 3, 12 give
		// 5.
		rows = Math.min(this.visibleCount, size);
		rows = Math.max(this.minRows, rows);
		final int width = MainCanvas.getInstance().getWidth();
		// One extra row for the title bar plus 6 pixels; the panel grows upward so its bottom sits
		// at popupY. With itemHeight 18 and 3 rows the height is 78 and the top is popupY - 78.
		final int height = (rows + 1) * this.itemHeight + 6;
		final int y = popupY - height;

		// 设置标题栏
		// 弹出窗口的X坐标
		final int panelX = 5;

		final int colorTopTitle = 0x63b2f0;
		final int colorBottomTitle = 0x619ed7;
		if (this.title != null) {
			UiDraw.drawGradientClipped(panelX, y, width - 10, itemHeight, colorTopTitle, colorBottomTitle, 1, false, g);

			g.setColor(0x0f0f0f0);
			g.drawString(this.title, panelX + 5, y + (itemHeight - lineHeight) / 2, 0);
		}

		// 设置对话框背景
		GraphicsUtil.drawNinePatch(g, backgroundImage, panelX, y + itemHeight, width - 10, height + itemHeight, 3);

		// 设置内容栏
		final int colorContent = 0x5d5d5d;
		// The first line's y adds half of height - (rows + 1) * itemHeight, which is always 6, so
		// lines start 3 pixels below the title row.
		int textX = 0;
		// 计算内容上边框:窗体y+标题高度+（内容高度-数据高度）/2
		int itemY = y + (height - (rows + 1) * itemHeight) / 2 + itemHeight;
		final int listLeftX = panelX;
		final int listTextX = 8;

		if (mode == 1) {
			// 描绘背景数据
			final int cursorBorderColor = 0xE5C557;
			final int cursorFillColor = 0xFDE489;

			textX = listTextX;
			// 绘制选择框
			UiDraw.drawBorderedRect(listLeftX, y + itemHeight + 3 + (cursor - scrollOffset) * itemHeight, width - 2, itemHeight, cursorBorderColor, cursorFillColor, g);

			for (int i = scrollOffset; i < size && i < scrollOffset + visibleCount; i++) {
				String msg = (String) choiceItems.elementAt(i);
				g.setColor(colorContent);
				FontDrawing.drawString(msg, textX, itemY + (i - scrollOffset) * itemHeight, Graphics.TOP | Graphics.LEFT, g);
			}
		} else if (mode == 0) {
			if (size >= 1) {
				if (size <= 1) {
					char[] str = (char[]) items.elementAt(0);
					textX = panelX + (width - font.charsWidth(str, 0, str.length)) / 2;
					itemY += itemHeight / 2;
				} else {
					textX = listTextX;
				}
			}

			// Draws at most visibleCount lines, starting at scrollOffset; with no lines nothing is
			// drawn.
			for (int i = scrollOffset; i < size && i < scrollOffset + visibleCount; i++) {
				char[] line = (char[]) items.elementAt(i);
				g.setColor(colorContent);
				FontDrawing.drawChars(line, 0, line.length, textX, itemY + (i - scrollOffset) * itemHeight, Graphics.TOP | Graphics.LEFT, g);
			}
		}

		// 描绘滚动条
		drawScrollBar(scrollOffset, visibleCount, size, panelX + width - 5 + 3,
				y + itemHeight + 3,
				height - 6 - itemHeight, g);
	}

	public void paint(int popupY, Graphics g) {
		g.setFont(font);

		// Wrapping waits for the first paint after setText, which nulls items.
		if (pendingText != null) {
			if (items == null) {
				layoutItems();
			}
		}

		drawContents(popupY, g);
		g.setFont(FontDrawing.proportionalFontSmall);
	}

	// 1 = UP
	// 6 = DOWN
	public void handleKey(int keyCode) {
		int size = (choiceItems == null) ? 0 : choiceItems.size();
		int gameAction = MainCanvas.getInstance().getGameAction(keyCode);
		if (gameAction == Canvas.UP) {
			// 下拉菜单
			if (mode == 1) {
				if (scrollOffset > 0) {
					scrollOffset--;
				}
				if (cursor > 0) {
					cursor--;
				}
				if (focusIndex <= 0) {
					// Moving up from the top wraps to the last item. The list is scrolled so that
					// five rows show, or not at all when there are fewer.
					scrollOffset = Math.max(size - visibleCount, 0);
					cursor = size - 1;
				}

				if (focusIndex < 0) {
					focusIndex = 0;
				} else {
					focusIndex = cursor;
				}
			}
		} else if (gameAction == Canvas.DOWN) {
			// 下拉菜单
			if (mode == 1) {
				// scrollOffset advances together with the cursor while rows remain below the
				// window, so the cursor keeps its screen row until the list reaches its end.
				if ((scrollOffset + visibleCount) < size) {
					scrollOffset++;
				}
				cursor++;
				if (scrollOffset <= 9) {
					focusIndex = cursor;
				} else {
					focusIndex = scrollOffset;
				}
				// Moving the cursor past the last item wraps back to the first.
				if (cursor > (size - 1)) {
					scrollOffset = 0;
					cursor = 0;
				}
			}
			// 富文本
			else if (mode == 0) {
			}
		} else if (gameAction == Canvas.FIRE) {
			if (listener != null) {
				listener.onAction(this);
			}
		}

		// These are the same three callbacks handlePointer uses: back matches the right third of
		// the bottom bar, OK the left third and menu the middle.
		if (listener != null) {
			if (MainCanvas.getInstance().isBackKey(keyCode)) {
				listener.onSelect(this);
			} else if (MainCanvas.getInstance().isOkKey(keyCode)) {
				listener.onItemChanged(this, cursor);
			} else if (MainCanvas.getInstance().isMenuKey(keyCode)) {
				listener.onAction(this);
			}
		}
	}

	public void handlePointer(int x, int y) {
		// 单击底部功能栏
		if (isInRightArea(x, y)) {
			listener.onSelect(this);
		} else if (isInLeftArea(x, y)) {
			listener.onItemChanged(this, cursor);
		} else if (isInMiddleArea(x, y)) {
			listener.onAction(this);
		}
	}

	public void setText(String text) {
		pendingText = text;
		// Dropping items makes the next paint wrap the new text; scrolling restarts at the first
		// line.
		items = null;
		scrollOffset = 0;
	}

	public void show(String title, String text, String leftCmd,
			String rightCmd, int requestCode, ItemListener listener) {
		this.requestCode = requestCode; // 请求编号

		mode = 0;
		this.listener = listener;
		this.setText(text);

		leftButtonText = leftCmd; // 左命令
		rightButtonText = rightCmd; // 右命令

		visible = true;
		this.title = title;
	}

	/**
	 * Button labels, mode, cursor and focusIndex are left as they are; show sets new labels and
	 * mode.
	 */
	public void clear() {
		this.items = null;
		this.listener = null;
		this.visible = false;
		this.pendingText = null;
		this.scrollOffset = 0;
		this.title = null;
		this.choiceItems = null;
		this.requestCode = -1;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public String getLeftButtonText() {
		// Returns an empty string rather than null when no label was given.
		return leftButtonText == null ? "" : leftButtonText;
	}

	public String getRightButtonText() {
		return rightButtonText == null ? "" : rightButtonText;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
