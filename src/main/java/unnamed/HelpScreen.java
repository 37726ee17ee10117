/*
 * Shows a fixed block of help text as a vertically scrollable page below the title bar, with a
 * proportional scroll bar and a single soft key label. syncBounds wraps the text to the screen
 * width and derives the total text height and the thumb size. paintContent draws the visible lines
 * shifted up by scrollOffset. Key releases and pointer drags change scrollOffset and then
 * recompute thumbPosition from it, so the two stay in step. The OK or back key, or a pointer hit
 * in the right soft key area, switches to the friend list screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class HelpScreen extends MenuScreen {
	/**
	 * Each element is a char[] wrapped line, as paintContent casts it; rebuilt on every
	 * syncBounds.
	 */
	private Vector lines = new Vector();

	/**
	 * Pixels the text is shifted up; 0 shows the first line at the top of the body.
	 */
	private int scrollOffset = 0;

	/**
	 * Full height of the wrapped text in pixels, with no gap after the last line.
	 */
	private int textHeight = 0;

	private final int marginX = 3;

	private final int marginY = 3;

	/**
	 * One line pitch (font height plus the gap), taken from the inherited font when the object is
	 * constructed; one UP or DOWN key moves by this much.
	 */
	private int scrollStep = font.getHeight() + marginY;

	// scroll bar thumb size and position
	private int thumbHeight = 0;
	/**
	 * Starts at the top edge of the body, matching scrollOffset 0.
	 */
	private int thumbPosition = topBarHeight;

	// last pointer y used to measure drag distance
	private int lastPointerY;

	public HelpScreen() {
		super.setTitle("\u5e2e\u52a9\u4e0e\u5173\u4e8e");
	}

	/**
	 * Runs when the bounds are synced, so a width change re-wraps the text and returns the view to
	 * the top.
	 */
	protected void syncBounds(boolean dimensionChanged) {
		super.syncBounds(dimensionChanged);

		// reset scrolling and re-wrap the text to the current width
		thumbPosition = topBarHeight;
		scrollOffset = 0;

		String helptext = "\u6709\u95ee\u9898\u6b22\u8fce\u8054\u7cfb\u6211\u4eec\uff1a\nQ\u7fa4\uff1a123456789\n1\u3001\u64cd\u4f5c\u5e2e\u52a9\n1\u952e\uff1a\u4e0a\u7ffb\u9875\n4\u952e\uff1a\u4e0b\u7ffb\u9875\n3\u952e\uff1a\u8df3\u81f3\u5217\u8868\u7b2c\u4e00\u4e2a\n6\u952e\uff1a\u8df3\u81f3\u5217\u8868\u6700\u540e\u4e00\u4e2a\n2\u3001QQ\u901a\u8baf\u5f55\u662f\u4ec0\u4e48\uff1f\nQQ\u901a\u8baf\u5f55\u662f\u4e00\u6b3e\u57fa\u4e8e\u672c\u5730\u8054\u7cfb\u4eba\u7684\u57fa\u7840\u5ef6\u4f38\u51faQ\u4fe1\u8bed\u97f3\u6587\u5b57\u7b49\u804a\u5929\u529f\u80fd\u3002\n3\u3001QQ\u901a\u8baf\u5f55\u8981\u6536\u8d39\u5417\uff1f\nQQ\u901a\u8baf\u5f55\u662f\u4e00\u6b3e\u514d\u8d39\u7684\u8f6f\u4ef6\uff0c\u793a\u4f8b\u516c\u53f8\u4e0d\u6536\u53d6\u4efb\u4f55\u8d39\u7528\uff0c\u4f7f\u7528Q\u4fe1\u6240\u4ea7\u751f\u7684\u6d41\u91cf\u8d39\u7528\u5c06\u4f1a\u7531\u8fd0\u8425\u5546\u6536\u53d6\u3002\n4\u3001\u66f4\u591a\u95ee\u9898\u5982\u4f55\u53cd\u9988\uff1f\n\u6b22\u8fce\u60a8\u5728\u201c\u83dc\u5355-\u53cd\u9988\u5efa\u8bae\u201d\u91cc\u79ef\u6781\u53cd\u9988\u4f7f\u7528\u4e2d\u9047\u5230\u7684\u5404\u79cd\u95ee\u9898\u3002\n5\u3001\u4e3a\u4ec0\u4e48\u8f6f\u4ef6\u8bfb\u4e0d\u4e86\u6211\u7684\u8054\u7cfb\u4eba\uff1f\n\u76ee\u524dQQ\u901a\u8baf\u5f55\uff08Kjava\uff09\u53ea\u652f\u6301\u8bfb\u53d6\u624b\u673a\u672c\u5730\u8054\u7cfb\u4eba\uff08\u4fdd\u5b58\u5728\u624b\u673a\uff09\uff0c\u4e0d\u652f\u6301\u8bfb\u53d6SIM\u5361\u8054\u7cfb\u4eba\u3002\n6\u3001\u6211\u7684\u8054\u7cfb\u4eba\u90fd\u50a8\u5b58\u5728SIM\u5361\uff0c\u8f6f\u4ef6\u5982\u4f55\u624d\u80fd\u8bfb\u53d6\u5230\uff1f\n\u53ef\u4ee5\u901a\u8fc7\u9009\u4e2d\u5168\u90e8SIM\u5361\u8054\u7cfb\u4eba\uff0c\u4eceSIM\u5361\u590d\u5236\u5230\u624b\u673a\u4e0a\uff0c\u6b64\u65f6\uff0c\u8f6f\u4ef6\u4fbf\u80fd\u8bfb\u53d6\u5230\u4f60\u7684\u8054\u7cfb\u4eba\u3002\n7\u3001\u67e5\u627eQ\u4fe1\u597d\u53cb\u4e0e\u68c0\u67e5Q\u4fe1\u597d\u53cb\u6709\u4ec0\u4e48\u533a\u522b\uff1f\n\u67e5\u627eQ\u4fe1\u597d\u53cb\u662f\u63d0\u4f9b\u4e00\u79cd\u81ea\u4e3b\u7684\u6dfb\u52a0\u597d\u53cb\u7684\u65b9\u5f0f\u3002\u901a\u8fc7\u8f93\u5165\u624b\u673a\u53f7\u53bb\u4e3a\u60a8\u5339\u914d\u5bf9\u5e94\u7684\u597d\u53cb\u3002\u800c\u68c0\u67e5Q\u4fe1\u597d\u53cb\u5219\u662f\u4e00\u79cd\u88ab\u52a8\u7684\u6dfb\u52a0\u597d\u53cb\u65b9\u5f0f\u3002\u8f6f\u4ef6\u4f1a\u5728\u60a8\u9009\u62e9\u8be5\u64cd\u4f5c\u540e\uff0c\u68c0\u7d22\u60a8\u672c\u5730\u901a\u8baf\u5f55\u91cc\u7684\u597d\u53cb\u662f\u5426\u5f00\u901a\u4e86Q\u4fe1\u5e76\u63a8\u8350\u7ed9\u60a8\u3002\n\n\u5173\u4e8eQQ\u901a\u8baf\u5f55(JAVA)\n\u6b64\u7248\u672c\u9002\u7528\u4e8eJava\u624b\u673a\uff0c\u5982\u5728\u5176\u4ed6\u54c1\u724c\u6216\u578b\u53f7\u7684\u624b\u673a\u4e0a\u4f7f\u7528\u672c\u8f6f\u4ef6\uff0c\u5bf9\u4e8e\u51fa\u73b0\u7684\u4efb\u4f55\u95ee\u9898\uff0c\u793a\u4f8b\u516c\u53f8\u4e0d\u627f\u62c5\u8d23\u4efb\u3002\n\u672c\u201c\u8f6f\u4ef6\u201d\u662f\u7531\u793a\u4f8b\u516c\u53f8\u5f00\u53d1\uff0c\u975e\u7ecf\u793a\u4f8b\u6216\u793a\u4f8b\u6388\u6743\u5f00\u53d1\u5e76\u6b63\u5f0f\u53d1\u5e03\u7684\u5176\u5b83\u4efb\u4f55\u7531\u672c\u201c\u8f6f\u4ef6\u201d\u884d\u751f\u7684\u8f6f\u4ef6\u5747\u5c5e\u975e\u6cd5\uff0c\u4e0b\u8f7d\u3001\u5b89\u88c5\u3001\u4f7f\u7528\u6b64\u7c7b\u8f6f\u4ef6\uff0c\u5c06\u53ef\u80fd\u5bfc\u81f4\u4e0d\u53ef\u9884\u77e5\u7684\u98ce\u9669\uff0c\u7531\u6b64\u4ea7\u751f\u7684\u4e00\u5207\u6cd5\u5f8b\u8d23\u4efb\u4e0e\u7ea0\u7eb7\u4e00\u6982\u4e0e\u793a\u4f8b\u65e0\u5173\u3002\n\u7528\u6237\u4e0d\u5f97\u5229\u7528\u672c\u201c\u8f6f\u4ef6\u201d\u53d1\u8868\u3001\u4f20\u9001\u3001\u4f20\u64ad\u3001\u50a8\u5b58\u8fdd\u53cd\u56fd\u5bb6\u6cd5\u5f8b\u3001\u5371\u5bb3\u56fd\u5bb6\u5b89\u5168\u3001\u7956\u56fd\u7edf\u4e00\u3001\u793e\u4f1a\u7a33\u5b9a\u7684\u5185\u5bb9\uff0c\u6216\u4efb\u4f55\u4e0d\u5f53\u7684\u3001\u4fae\u8fb1\u8bfd\u8c24\u7684\u3001\u6deb\u79fd\u7684\u3001\u66b4\u529b\u7684\u53ca\u4efb\u4f55\u8fdd\u53cd\u56fd\u5bb6\u6cd5\u5f8b\u6cd5\u89c4\u653f\u7b56\u7684\u5185\u5bb9\uff1b\u4e0d\u5f97\u5236\u9020\u865a\u5047\u8eab\u4efd\u4ee5\u8bef\u5bfc\u3001\u6b3a\u9a97\u4ed6\u4eba\u6216\u5229\u7528\u672c\u201c\u8f6f\u4ef6\u201d\u6279\u91cf\u53d1\u8868\u3001\u4f20\u9001\u3001\u4f20\u64ad\u5e7f\u544a\u4fe1\u606f\u5426\u5219\uff0c\u793a\u4f8b\u6709\u6743\u7ec8\u6b62\u7528\u6237QQ\u53f7\u7801\u4f7f\u7528\u8d44\u683c\u3002\n\u793a\u4f8b\u516c\u53f8 \u7248\u6743\u6240\u6709\nCopyright(C) 2010-2012 EXAMPLE Inc. All rights reserved.\n\u7f51\u5740\uff1ahttp://contacts.example\n\u624b\u673a\u793a\u4f8b\u7f51\uff1aHttp://mobile.example\n\u5ba2\u670d\u70ed\u7ebf\uff1a0000- 12345678\n";

		// Wrap width leaves marginX on both sides, so a 240 px screen wraps at 234 px.
		lines = GraphicsUtil.wrapText(helptext, font, screen.getWidth()
				- 2 * marginX);
		// Each line takes font height plus marginY, minus the trailing gap: 10 lines with a 12 px
		// font give 10 * 15 - 3 = 147.
		textHeight = lines.size() * (font.getHeight() + marginY) - marginY;
		// Thumb is the body's share of the text scaled to the body height: body 100 and text 147
		// give 10000 / 147 = 68 px with integer division.
		thumbHeight = bodyHeight * bodyHeight / textHeight;
	}

	protected void paintContent(Graphics g) {
		g.setColor(0xf5f7f8); // background
		g.fillRect(0, 0, width, height);
		g.setColor(0x588296); // text color

		// draw only the lines that fall inside the body area
		int lineCount = lines.size();
		for (int i = 0; i < lineCount; ++i) {
			char[] line = (char[]) lines.elementAt(i);
			int lineY = topBarHeight + marginY + i * (font.getHeight() + marginY)
					- scrollOffset;
			// A line is drawn only if its top edge lies inside the body, so a line scrolled partly
			// above the body is skipped entirely rather than clipped.
			if (lineY >= topBarHeight + marginY
					&& lineY < screen.getHeight() - barHeight) {
				FontDrawing.drawChars(line, 0, line.length, marginX, lineY,
						Graphics.TOP | Graphics.LEFT, g);
			}
		}

		// scroll bar only when the text is taller than the body
		if (textHeight > bodyHeight) {
			drawScrollBar(thumbPosition, thumbHeight, g);
		}

		drawSoftKeysWithCenter(null, "\u8fd4\u56de", null, g);
		g.setColor(0x000000);
		setMode(3);
		drawTabs(g);
	}

	/**
	 * Key events read the key code from wParam, pointer events read x from wParam and y from
	 * lParam; the method always returns false.
	 */
	public boolean handleEvent(InputEvent event) {
		int type = event.getEventType();
		int keyCode = event.wParam;
		int gameAction = screen.getGameAction(keyCode);
		switch (type) {
		case InputEvent.KEY_PRESSED:
			keyPressed(keyCode, gameAction);
			break;
		case InputEvent.KEY_RELEASED:
			scrollByKey(keyCode, gameAction);
			break;
		case InputEvent.POINTER_PRESSED:
			onPointerReleased(event.wParam, event.lParam);
			break;
		case InputEvent.POINTER_DRAGGED:
			onPointerDragged(event.wParam, event.lParam);
			break;
		case InputEvent.POINTER_RELEASED:
			onPointerPressed(event.wParam, event.lParam);
			break;
		}
		return false;
	}

	/**
	 * Clears the drag reference, then leaves for the friend list when the point falls in the right
	 * soft key area.
	 */
	protected boolean onPointerPressed(int x, int y) {
		// a tap on the right soft key area leaves the screen
		lastPointerY = 0;
		if (isInRightArea(x, y)) {
			screen.setScreen(AppController.getInstance().getFriendListScreen(),
					false);
		}
		return false;
	}

	protected boolean onPointerReleased(int x, int y) {
		// Stores the y used as the reference for the following drag events.
		lastPointerY = y;
		return false;
	}

	/**
	 * Moves the text by the distance dragged, then clamps and maps the offset onto the thumb
	 * track: offset 20 with text 147, body 100 and thumb 68 gives 20 * 32 / 47 = 13 px below
	 * topBarHeight.
	 */
	protected boolean onPointerDragged(int x, int y) {
		// A finger moving up, y not above the last reference, scrolls further into the text.
		if (y <= lastPointerY) {
			// dragging up scrolls the text down
			if (scrollOffset < textHeight - bodyHeight
					&& Math.abs(y - lastPointerY) > 5) {
				// The reference moves only when a scroll is applied, so drags of 5 px or less add
				// up until they pass the threshold instead of being lost.
				scrollOffset += Math.abs(y - lastPointerY);
				lastPointerY = y;
			}
		} else {
			if (scrollOffset > 0 && Math.abs(y - lastPointerY) > 5) {
				scrollOffset -= Math.abs(y - lastPointerY);
				lastPointerY = y;
			}
		}

		// Clamps the offset to 0..textHeight - bodyHeight; the upper bound is checked first,
		// so a text shorter than the body ends at 0.
		if (scrollOffset >= textHeight - bodyHeight) {
			scrollOffset = textHeight - bodyHeight;
		} else if (scrollOffset < 0) {
			scrollOffset = 0;
		}
		// thumb position follows the scroll offset
		thumbPosition = topBarHeight + scrollOffset * (bodyHeight - thumbHeight)
				/ (textHeight - bodyHeight);
		return false;
	}

	public void keyPressed(final int keyCode, final int gameAction) {

	}

	/**
	 * Runs on key release; the OK or back key leaves the screen, every other key only adjusts the
	 * offset and thumb.
	 */
	private void scrollByKey(final int keyCode, final int gameAction) {
		if (screen.isOkKey(keyCode) || screen.isBackKey(keyCode)) {
			screen.setScreen(AppController.getInstance().getFriendListScreen(),
					false);
		} else {
			if (gameAction == Canvas.UP) {
				if (scrollOffset > 0) {
					// Steps up one line, stopping at 0 if less than a line remains.
					scrollOffset -= scrollStep;
					if (scrollOffset < 0) {
						scrollOffset = 0;
					}
				}
			} else if (gameAction == Canvas.DOWN) {
				if (scrollOffset < textHeight - bodyHeight) {
					// Steps down one line, stopping where the last line reaches the bottom of the
					// body.
					scrollOffset += scrollStep;
					if (scrollOffset > textHeight - bodyHeight) {
						scrollOffset = textHeight - bodyHeight;
					}
				}
			} else if (keyCode == '1') {
				// page up
				scrollOffset -= bodyHeight;
				// Paging moves by a whole body height: offset 120 with body 100 goes to 20, and 60
				// clamps to 0.
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
			} else if (keyCode == '4') {
				// page down
				scrollOffset += bodyHeight;
				// With text 147 and body 100, an offset of 20 would become 120 and is clamped to
				// 47.
				if (scrollOffset > textHeight - bodyHeight) {
					scrollOffset = textHeight - bodyHeight;
				}
			} else if (keyCode == '3') {
				// Jumps straight to the top of the text.
				scrollOffset = 0;
			} else if (keyCode == '6') {
				// Jumps straight to the offset where the last line sits at the bottom of the body.
				scrollOffset = textHeight - bodyHeight;
			}
		}
		// thumb position follows the scroll offset
		thumbPosition = topBarHeight + scrollOffset * (bodyHeight - thumbHeight)
				/ (textHeight - bodyHeight);
	}
}
