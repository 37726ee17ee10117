/*
 * Lays out a fixed set of 33 punctuation symbols as a grid of square cells and paints it, with one
 * highlighted cursor cell and soft-key labels. The constructor runs layout, which derives the
 * column count, row count, centering padding and panel height that paintContent then uses to place
 * each symbol.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 输入法符号选取面板
 */
class CharPickerPanel extends MenuScreen {
	private char[] symbols = {
			' ',
			'.', ',', '-', '_',
			'?', '!', '\'', '@',
			':', ';', '/', '(',
			')', '+', '=', '*',
			'#', '%', '\"', '^',
			'\\', '&', '~', '[',
			']', '{', '}', '<',
			'>', '|', '`', '$' };

	private final int pageSize = 24;
	private int padding = 4;
	/**
	 * Field initializers run in order, so this uses the initial padding of 4; layout later changes
	 * padding but not cellHeight. Cells are square, because cellHeight also serves as the cell
	 * width.
	 */
	private final int cellHeight = FontDrawing.plainFontSmall.getHeight() + padding;
	private int rowCount = 0;
	private int columnCount = 0;
	private int cursorIndex = 1;

	static int fillColor;
	static int borderColor;
	static int textColor;
	static int cursorFillColor;
	static int cursorTextColor;

	public CharPickerPanel() {
		layout();
	}

	//按单元格排列符号，并把面板放到原区域底部
	public void layout() {
		// Needs bounds.width of at least 8 + cellHeight, since a columnCount of 0 makes the next
		// line divide by zero. Example: width 240 and cellHeight 20 give 11 columns, 3 rows for 33
		// symbols, padding 10 and height 104; bounds.y is then set so that the bottom edge sits at
		// the old bounds.height.
		columnCount = (bounds.width - 8) / cellHeight;
		rowCount = symbols.length / columnCount + (symbols.length % columnCount > 0 ? 1 : 0);
		padding = (bounds.width - cellHeight * columnCount) / 2;
		final int height = rowCount * cellHeight + 2 * padding + 24;
		bounds.y = bounds.height - height;
		bounds.height = height;
	}

	public boolean isActive() {
		return super.screen.getScreen().equals(this);
	}

	protected void paintContent(Graphics g) {

		g.setFont(FontDrawing.plainFontSmall);

		UiDraw.drawBorderedRect(bounds.x, bounds.y, bounds.width, bounds.height + 2, borderColor, fillColor, g);
		g.setColor(textColor);
		//绘制符号
		for (int i = 0; i < symbols.length; i++) {

			// Symbol i goes to column i % columnCount and row i / columnCount, centered in its
			// cell; with 11 columns, symbol 12 lands in column 1 of row 1.
			FontDrawing.drawChar(symbols[i],
					bounds.x + padding + i % columnCount * cellHeight + cellHeight / 2,
					bounds.y + padding + i / columnCount * cellHeight, Graphics.HCENTER | Graphics.TOP, g);
		}
		//绘制焦点
		UiDraw.drawBorderedRect(
				bounds.x + padding + cursorIndex % columnCount * cellHeight,
				bounds.y + padding + cursorIndex / columnCount * cellHeight,
				cellHeight, cellHeight, cursorFillColor, cursorFillColor, g);
		// The cursor cell is filled after the grid, so it covers the normal glyph, which is then
		// redrawn here in cursorTextColor.
		g.setColor(cursorTextColor);
		FontDrawing.drawChar(symbols[cursorIndex],
				bounds.x + padding + cursorIndex % columnCount * cellHeight + cellHeight / 2,
				bounds.y + padding + cursorIndex / columnCount * cellHeight, Graphics.HCENTER | Graphics.TOP, g);

		drawSoftKeys("选择", "取消", g);
	}

}
