/*
 * Shows a one-line notice strip over a translucent overlay, with a 50-pixel highlight block
 * sweeping right and back across it, inside which the text is redrawn in white. show stores the
 * listener, code and labels and marks the bar active; drawTicker is called per frame and advances
 * the sweep by 3 pixels each time; dismiss clears the text so drawing stops. Back/OK/menu keys and
 * right/left/middle taps are passed to the listener's onSelect, onItemChanged and onAction.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TickerBar extends Widget {
	private String displayText = null;
	private int scrollOffset = 0, code = -1;
	private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private ItemListener listener;
	private final int fontHeight = font.getHeight();
	private String fullText = null;

	private boolean active = false, pending = false;

	/**
	 * scrollOffset is not reset, so the next notice resumes the sweep where the last one stopped.
	 */
	public void dismiss() {
		code = -1;
		listener = null;
		active = false;
		fullText = null;
		displayText = null;
	}

	public void drawTicker(int y, Graphics g) {
		if (displayText != null && !displayText.equals(""))
		{
			// The overlay covers the screen down to one UiMetrics.rowHeight above the bottom; y is
			// the bottom edge of the strip.
			UiDraw.drawTranslucentRect(g, 0, 0, MainCanvas.getInstance()
					.getWidth(), MainCanvas.getInstance().getHeight()
					- UiMetrics.rowHeight);
			g.setFont(font);

			int left = 0;
			int maxWidth = super.screen.getWidth() - 43;
			int boxHeight = fontHeight + 6;
			int boxTop = y - boxHeight;
			int itemInnerHeight = boxHeight - 4;
			int scrollFactor = 70;
			int scrollX = left + 2;
			int scrollY = boxTop + 2;
			int canvasScrollLen = maxWidth - 4 - scrollFactor;

			// background
			g.setColor(0xffffff);
			g.fillRect(left + 1, boxTop + 1, maxWidth - 2 - 10,
					boxHeight - 2);
			// border
			g.setColor(0xbbbbbb);
			g.drawRect(left + 0, boxTop + 0, maxWidth - 1 - 10,
					boxHeight - 1);

			g.setColor(0x2157);
			g.drawString(
					displayText,
					left + maxWidth / 2,
					boxTop + (boxHeight - fontHeight) / 2 - 2,
					Graphics.HCENTER | Graphics.TOP);

			// the highlight moves right, then back left
			if (scrollOffset < canvasScrollLen)
				scrollX += (scrollOffset);
			else
				scrollX += (2 * canvasScrollLen - scrollOffset - 10);

			g.setColor(0x69c5ed);
			g.fillRect(scrollX, scrollY, scrollFactor - 20, itemInnerHeight);

			// Clipping to the highlight block makes the white copy of the text appear only inside
			// it.
			Rect old = GraphicsUtil.saveClip(g);
			g.setClip(scrollX, scrollY, scrollFactor - 20, itemInnerHeight);
			g.setColor(0xffffff);
			g.drawString(
					displayText,
					left + maxWidth / 2,
					boxTop + (boxHeight - fontHeight) / 2 - 2,
					Graphics.HCENTER | Graphics.TOP);

			GraphicsUtil.restoreClip(old, g);

			scrollOffset += 3;
			if (scrollOffset >= 2 * canvasScrollLen - 10) {
				scrollOffset = 0;
			}

			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		}
	}

	private String leftLabel, rightLabel;

	public void setRightLabel(String text) {

		rightLabel = text;
	}

	public String getLeftLabel() {

		// Both label getters turn null into an empty string.
		return leftLabel == null ? "" : leftLabel;
	}

	public String getRightLabel() {
		return rightLabel == null ? "" : rightLabel;
	}

	public int getCode() {
		return code;
	}

	public boolean getActive() {
		return active;
	}

	/**
	 * Keys are ignored while no listener is set.
	 */
	public void handleKey(int keyCode) {
		if (listener != null) {
			if (MainCanvas.getInstance().isBackKey(keyCode)) {
				listener.onSelect(this);
			} else if (MainCanvas.getInstance().isOkKey(keyCode)) {
				listener.onItemChanged(this, 0);
			} else if (MainCanvas.getInstance().isMenuKey(keyCode)) {
				listener.onAction(this);
			}
		}
	}

	public boolean onPointerPressed(int x, int y) {
		if (isInRightArea(x, y)) {
			listener.onSelect(this);
		} else if (isInLeftArea(x, y)) {
			listener.onItemChanged(this, 0);
		} else if (isInMiddleArea(x, y)) {
			listener.onAction(this);
		}
		// Returns false in every case.
		return false;
	}

	public void setFullText(String msg) {
		fullText = msg;

		if (fullText != null) {
			// Only the first wrapped line (screen width minus 10) is kept for display; a null
			// message leaves displayText as it was.
			displayText = new String((char[]) GraphicsUtil.wrapText(this.fullText, font, super.screen.getWidth() - 10)
					.elementAt(0));
		}
	}

	public void show(int tickerCode, ItemListener listener) {
		// This overload also clears both labels, so the label getters then return "".
		show(null, null, null, tickerCode, listener);
	}

	/**
	 * show keeps the listener and code until dismiss clears them; a null fullText leaves the
	 * previous displayText in place.
	 */
	public void show(String text, String labelLeft, String labelRight,
			int code, ItemListener listener) {
		this.listener = listener;

		setFullText(text);

		leftLabel = labelLeft;
		rightLabel = labelRight;
		this.code = code;
		active = true;
		// State is all set before the repaint is requested.
		super.screen.repaintArea();
	}
}
