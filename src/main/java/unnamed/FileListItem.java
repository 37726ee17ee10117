/*
 * Draws one chat row from the fields copied out of a MessageRecord, choosing a layout in drawItem
 * by itemType: 1 is a time label over a wrapped text bubble, 8 is a playback row with status icon,
 * progress bar and play/stop button, and 12 is a time label over a single 22-pixel emoji cell. The
 * owning list must set the layout state (left, top, textWidth, height, collapsed/expanded) through
 * the setters before drawing. Each draw path stores the row's tap area in bounds. The bubble paths
 * share drawBox, which draws a framed box with an arrow on the side given by direction, and they
 * cache their word-wrapped lines until resetWrappedLines.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One row of a chat list built from a MessageRecord; itemType picks the drawing path and
 * direction picks the side (0 draws right-anchored, anything else left-anchored).
 */
public class FileListItem extends Widget {
	/**
	 * left is the x anchor for the whole row: text bubbles for direction 0 grow leftwards from it,
	 * and the other direction grows rightwards from it.
	 */
	int left, textWidth, textOffset;
	/**
	 * setTop writes both top and rowTop; the time label is drawn at rowTop and the bubble content
	 * starts one lineHeight lower.
	 */
	public int top, height, itemType;
	int sizeKb, readFlag, channel, extraOffset;
	public int iconType;
	public long seq;
	long timeMillis;
	public byte[] data;
	/**
	 * Formatted once on first draw and reused afterwards, so a later change to timeMillis is not
	 * shown.
	 */
	String cachedLabel;
	public String path;
	public String content = "";
	String receiver = "";
	String storeKey;
	String conversationIdText = "";
	public int direction;
	public long conversationId = -1;
	private int recordId;
	/**
	 * iconIndex selects a 22-pixel-wide column of the emoji strip; shiftX is rewritten by
	 * drawLabel on every call (-5 for direction 0, else 0).
	 */
	int iconIndex, shiftX = 0;
	boolean highlighted;
	/**
	 * collapsed limits a text bubble to a two-line preview unless expanded is also set; loading
	 * switches the playback row to its running (stop button) state.
	 */
	public boolean expanded, collapsed, loading = false;
	int rowTop;
	int iconX;
	int lineHeight = FontDrawing.proportionalFontSmall.getHeight();
	/**
	 * rowHeight is one small-font line plus 4; the progress bar is a third of it tall.
	 */
	int rowHeight = lineHeight + 4;
	int textPadY = 2;
	int iconOffsetY = 3;
	int progressOffsetY = 2;
	int padX = 3;
	int padding = 3;
	int lineSpacing = 0;

	public int getRecordId() {
		return this.recordId;
	}

	public FileListItem(MessageRecord record) {
		content = record.getContent();
		seq = record.getSeq();
		receiver = record.getReceiver();
		conversationIdText = record.getConversationId();
		channel = record.getChannel();
		timeMillis = record.getTimeStamp();
		direction = record.getDirection();
		readFlag = record.getReadFlag();
		itemType = record.getSubType();
		data = record.getData();
		iconType = record.getStatus();
		// Integer division rounds down and anything under 1024 bytes shows as 1, e.g. 500 bytes
		// gives 1 and 3000 bytes gives 2.
		sizeKb = (record.getLength() / 1024 == 0) ? 1 : record.getLength() / 1024;
		storeKey = record.buildMsgKey();
		conversationId = record.getConversationIdValue();
		recordId = record.getRecordId();
		path = record.buildAudioName();
		// No tap area exists until the first draw computes one.
		bounds = null;
	}

	/**
	 * itemType stays 0 here, so drawItem falls to its default case and draws nothing for an item
	 * built this way.
	 */
	public FileListItem() {
		direction = 0;
	}

	public void drawItem(Graphics g, ImageResources r) {
		switch (itemType) {
		case 1:  //普通文本消息
			g.setColor(0x588296);
			if (cachedLabel == null)
				cachedLabel = AppUtil.formatTime(timeMillis, true);
			String str = cachedLabel;
			if (direction == 0)
				g.drawString(str, left + 2, rowTop + textPadY,
						Graphics.TOP | Graphics.RIGHT);
			else
				g.drawString(str, left + 2, rowTop + textPadY,
						Graphics.TOP | Graphics.LEFT);
			// Direction 0 uses drawLeftBubble, whose box ends at left and whose arrow points
			// right; other directions draw a box starting at left with the arrow on its left edge.
			if (direction == 0) {
				drawLeftBubble(g, r, top + lineHeight);
			} else {
				drawRightBubble(g, r, top + lineHeight);
			}
			break;
		case 8: {
			drawImageItem(g, r);
		}
			break;
		case 12:
			drawLabel(g, r);
			break;
		default:
			break;
		}
	}

	/**
	 * The x passed in is a right edge: each icon is drawn padding pixels left of it, and STATUS_SENT
	 * steps further left by one icon width plus padding per extra copy. Anchor 10 is TOP|RIGHT.
	 */
	void drawIcons(Graphics g, ImageResources r, int left, int y) {
		switch (iconType) {
		case MessageManager.STATUS_FAILED:
			g.drawImage(r.getTipsIcon(), left - padding, y, 10);
			break;
		case 1:
			g.drawImage(r.getPointHIcon(), left - padding, y, 10);
			break;
		case 2:
			g.drawImage(r.getCheckMarkIcon(), left - padding, y, 10);
			break;
		case MessageManager.STATUS_SENT:
			g.drawImage(r.getPointHIcon(), left - padding, y, 10);
			g.drawImage(r.getPointHIcon(), left - 2 * padding
					- r.getPointHIcon().getWidth(), y, 10);
			g.drawImage(r.getPointHIcon(), left - 3 * padding
					- 2 * r.getPointHIcon().getWidth(), y, 10);
			break;
		default:
			break;
		}
	}

	/**
	 * iconIndex keeps its previous value when content matches no emoji code, so an unknown code
	 * redraws whatever emoji was last selected (0 for a new item).
	 */
	void selectIconIndex(String code) {
		// Linear search over the emoji code table; the first exact match wins.
		for (int i = 0; i < unnamed.EmojiPickerScreen.emojiCodes.length; i++) {
			if (code.equals(unnamed.EmojiPickerScreen.emojiCodes[i])) {
				iconIndex = i;
				break;
			}
		}
	}

	void drawLabel(Graphics g, ImageResources r) {
		// padSides moves the box and the emoji 26 pixels right (22 + 2*3 - 2) for directions other
		// than 0.
		int padSides = 0;
		int[] colors = new int[3];
		g.setColor(0x588296);
		if (cachedLabel == null)
			cachedLabel = AppUtil.formatTime(timeMillis, true);
		String str = cachedLabel;
		if (direction == 0) {
			shiftX = -5;
			padSides = 0;
		} else {
			shiftX = 0;
			padSides = 22 + 2 * padding - 2;
		}
		if (direction == 0)
			g.drawString(str, left + 2 + shiftX, rowTop + textPadY,
					Graphics.TOP | Graphics.RIGHT);  //text
		else
			g.drawString(str, left + 2 + shiftX, rowTop + textPadY,
					Graphics.TOP | Graphics.LEFT);  //text

		if (highlighted) {   //边框样式
			colors[0] = 0xFFEE8B;
			colors[1] = 0xD4BF99;
			colors[2] = 0xFFFC9C;
			// Status icons are drawn only for direction 0, in both the highlighted and normal
			// colour schemes.
			if (direction == 0)
				drawIcons(g, r, left - padX - r.getEmoIcon().getHeight() + shiftX,
						top + lineHeight + 3 + 11);
		} else {
			colors[0] = direction == 0 ? 0xBBF350 : 0xD3EDFA; // 背景色
			colors[1] = direction == 0 ? 0xA5CF18 : 0xAFC3D3; // 外边框色
			colors[2] = direction == 0 ? 0xCEF24E : 0xE9F6FC; // 内边框色
			if (direction == 0)
				drawIcons(g, r, left - padX - r.getEmoIcon().getHeight() + shiftX,
						top + lineHeight + 3 + 11);
		}
		// The box is 36 wide (28-pixel body plus 8-pixel arrow) and 28 tall; for direction 0 it
		// starts at left - 32, so the body covers left - 32 to left - 4 and the arrow tip reaches
		// left + 4.
		drawBox((byte) direction, left - 22 - padding + padSides + shiftX - 2, top
				+ lineHeight + 3 - padding, 22 + 2 * padding + 8, 22 + 2
				* padding, colors, g);
		// For direction 0 the tap area is left - 32, 31 wide and 31 tall, slightly larger than the
		// box it covers.
		bounds = new Rect(left - 22 - padding - 2 + padSides + shiftX, top
				+ lineHeight + 3 - padding - 2, 22 + 2 * padding + 3, 22 + 2
				* padding + 3);
		selectIconIndex(content);

		// The source region starts at iconIndex * 22 in the emoji strip and is one 22x22 cell.
		if (direction == 0)
			GraphicsUtil.drawImageAnchored(r.getEmoIcon(), left + shiftX, top
					+ lineHeight + 3, iconIndex * 22, 0, 22, 22, 24, g);
		else
			GraphicsUtil.drawImageAnchored(r.getEmoIcon(), left + padSides
					+ shiftX + 6, top + lineHeight + 3, iconIndex * 22, 0, 22,
					22, 24, g);   //右气泡  绘表情
	}

	void drawImageItem(Graphics g, ImageResources r) {
		int progressWidth = 60;
		// iconX is recomputed on every call, so the 8-pixel shift added further down for the other
		// direction does not accumulate across repaints.
		if (direction == 0) {
			// For direction 0 the status icon sits at the right screen edge, 5 pixels in; otherwise
			// it is fixed 5 pixels from the left.
			iconX = (MainCanvas.getInstance().getWidth())
					- r.getCheckedIcon().getWidth() - 5;
			drawIcons(
					g,
					r,
					iconX,
					rowTop + lineHeight - 3 + iconOffsetY
							+ r.getCheckedIcon().getHeight() / 2);   // 左右icon
		} else
			iconX = 5;
		g.setColor(0x588296);
		if (cachedLabel == null)
			cachedLabel = AppUtil.formatTime(timeMillis, true);
		String str = cachedLabel;
		if (direction == 0)
			g.drawString(str, left + 2, rowTop + textPadY,
					Graphics.TOP | Graphics.RIGHT);
		else
			g.drawString(str, left + 2, rowTop + textPadY,
					Graphics.TOP | Graphics.LEFT);  //text
		if (highlighted) {
			if (direction == 0)
				g.drawImage(r.getCheckedIcon(), iconX,
						rowTop + lineHeight - 3
								+ iconOffsetY, 0);   //check icon
			else
				g.drawImage(r.getXunazIcon(), iconX, rowTop + lineHeight
						- 3 + iconOffsetY, 0);   //check icon
		} else {
			if (direction == 0)
				g.drawImage(r.getSendIcon(), iconX, rowTop + lineHeight
						- 3 + iconOffsetY, 0);
			else
				g.drawImage(r.getReceiveIcon(), iconX, rowTop + lineHeight
						- 3 + iconOffsetY, 0);
		}
		// The tap area uses the checked icon's size whichever of the four icons was actually
		// drawn.
		bounds = new Rect(iconX, rowTop + lineHeight - 3
				+ iconOffsetY, r.getCheckedIcon().getWidth(), r
				.getCheckedIcon().getHeight()); //check rect check icon
		// ChatScreen.audioLength of -1 means no playback length is known, so the static layout
		// below is drawn even while loading is set.
		if (loading && ChatScreen.audioLength != -1) {
			if (direction != 0) {
				iconX += 8;
			}
			// Once the countdown passes the length, this repaint draws the idle layout and also
			// ends playback: it clears loading, resets AudioPlayer and unpauses the canvas, so the
			// next repaint takes the static branch.
			if (ChatScreen.countdown > ChatScreen.audioLength) {
				g.setColor(0x94BE04); // countdown background color
				g.fillRect(iconX + 30, rowTop + lineHeight + (rowHeight / 3)
						+ progressOffsetY, progressWidth, rowHeight / 3);

				g.setColor(0x588296);
				g.drawString("(" + sizeKb + "kb" + ")", iconX + 30
						+ progressWidth + 3, rowTop + lineHeight + 2
						+ progressOffsetY, 0);

				g.drawImage(r.getPlayButtonIcon(), iconX + 5, rowTop + lineHeight
						+ 2 + progressOffsetY, 0);

				loading = false;
				AudioPlayer.reset();
				MainCanvas.getInstance().paused = false;
			} else {
				g.setColor(0x94BE04); // countdown progress
				// Bar width is countdown * 60 / audioLength, e.g. countdown 5 of 20 gives 15
				// pixels; a zero length is divided as 1.
				g.fillRect(iconX + 30, rowTop + lineHeight + (rowHeight / 3)
						+ progressOffsetY, ChatScreen.countdown
						* progressWidth / ((ChatScreen.audioLength == 0 ? 1
								: ChatScreen.audioLength)), rowHeight / 3);

				g.setColor(0x588296);
				// Shows remaining seconds, audioLength minus countdown.
				g.drawString(
						(ChatScreen.audioLength - ChatScreen.countdown) + "秒",
						iconX + 30 + progressWidth + 3, rowTop
								+ lineHeight + 2 + progressOffsetY, 0);

				g.drawImage(r.getStopButtonIcon(), iconX + 5, rowTop
						+ lineHeight + 2 + progressOffsetY, 0);
			}
		} else {
			if (direction != 0) {
				iconX += 8;
			}
			g.setColor(0x94BE04); // countdown background color
			g.fillRect(iconX + 30, rowTop + lineHeight + (rowHeight / 3)
					+ progressOffsetY, progressWidth, rowHeight / 3);

			g.setColor(0x588296);
			g.drawString("(" + sizeKb + "kb" + ")",
					iconX + 30 + progressWidth + 3, rowTop + lineHeight
							+ 2 + progressOffsetY, 0);

			// With loading set but no known length, the bar is drawn full with the size label, and
			// the stop button replaces play.
			if (!loading)
				g.drawImage(r.getPlayButtonIcon(), iconX + 5, rowTop + lineHeight
						+ 2 + progressOffsetY, 0);
			else
				g.drawImage(r.getStopButtonIcon(), iconX + 5, rowTop
						+ lineHeight + 2 + progressOffsetY, 0);
		}
	}

	/**
	 * Each element is a char[] holding one wrapped line; null means the wrap must be recomputed on
	 * the next bubble draw.
	 */
	private Vector wrappedLines = null;

	public void resetWrappedLines() {
		wrappedLines = null;
	}

	/**
	 * The wrapped lines are cached; callers must call resetWrappedLines after changing content or
	 * textWidth, or the old wrap is reused.
	 */
	void drawRightBubble(Graphics g, ImageResources r, int top) {
		if (wrappedLines == null)
			wrappedLines = GraphicsUtil.wrapText(content, FontDrawing.proportionalFontSmall,
					textWidth);
		int allWidth = -1;
		int lineCount = -1;
		// Collapsed bubbles always take the full textWidth; otherwise a single-line message
		// shrinks to its own string width, so a short message gets a narrow bubble.
		if (collapsed) {
			allWidth = textWidth;
			if (expanded)
				lineCount = wrappedLines.size();
			else
				lineCount = 2;
		} else {
			allWidth = wrappedLines.size() > 1 ? textWidth
					: FontDrawing.proportionalFontSmall.stringWidth(content);
			lineCount = wrappedLines.size();
		}
		if (highlighted) {
			g.setColor(255, 0, 0);
		} else {
			g.setColor(255, 255, 0);
		}
		// Tap area begins padX right of left and is lineCount lines of small font plus lineSpacing
		// tall.
		bounds = new Rect(left + padX, padX + top, allWidth,
				lineCount * (FontDrawing.proportionalFontSmall.getHeight() + lineSpacing));

		int[] colors = new int[3];
		if (highlighted) {
			colors[0] = 0xFFEE8B;
			colors[1] = 0xD4BF99;
			colors[2] = 0xFFFC9C;
		} else {
			colors[0] = 0xD3EDFA;
			colors[1] = 0xAFC3D3;
			colors[2] = 0xE9F6FC;
		}
		// Box passed at x 0 with direction 1, so the arrow tip sits at x 0 and the body starts 8
		// pixels in and is allWidth + 3 wide.
		drawBox((byte) 1, 0, padX + top - 2, allWidth + 3 + 8, lineCount
				* (FontDrawing.proportionalFontSmall.getHeight() + lineSpacing), colors, g);

		g.setColor(0);
		int y = padX + top;
		int x = left + padX;
		int lineHeight = FontDrawing.proportionalFontSmall.getHeight() + lineSpacing;
		// The two-line preview draws line one in full, then half of line two with "..." and a blue
		// underlined "更多" label right-aligned at x + textWidth.
		if (collapsed && !expanded) {
			for (int i = 0; i < 2; i++) {
				char[] line = (char[]) wrappedLines.elementAt(i);
				if (i == 0)
					FontDrawing.drawChars(line, 0, line.length, x, y,
							Graphics.TOP | Graphics.LEFT, g);
				else if (i == 1) {
					// Cuts by character count, e.g. a 10-char line keeps its first 5.
					String newLine = (new String(line)).substring(0,
							line.length / 2);
					g.drawString(newLine + "...", x, y,
							Graphics.TOP | Graphics.LEFT);
					g.setColor(0, 0, 255);
					g.drawString("更多", x + textWidth, y,
							Graphics.TOP | Graphics.RIGHT);
					g.drawLine(left + 2 * padX + textWidth
							- FontDrawing.proportionalFontSmall.stringWidth("更多"), y
							+ FontDrawing.proportionalFontSmall.getHeight() - padX - 2,
							left + textWidth, y
									+ FontDrawing.proportionalFontSmall.getHeight() - padX - 2);   // 绘展开更多
				}
				y += lineHeight;
			}
		} else {
			for (int i = 0; i < wrappedLines.size(); i++) {
				char[] line = (char[]) wrappedLines.elementAt(i);
				FontDrawing.drawChars(line, 0, line.length, x, y,
						Graphics.TOP | Graphics.LEFT, g);
				y += lineHeight;
			}
		}
	}

	void drawLeftBubble(Graphics g, ImageResources r, int top) {
		if (wrappedLines == null)
			wrappedLines = GraphicsUtil.wrapText(content, FontDrawing.proportionalFontSmall,
					textWidth);
		int allWidth = -1;
		int lineCount = -1;
		int y;
		if (collapsed) {
			allWidth = textWidth;
			if (expanded)
				lineCount = wrappedLines.size();
			else
				lineCount = 2;
		} else {
			allWidth = wrappedLines.size() > 1 ? textWidth
					: FontDrawing.proportionalFontSmall.stringWidth(content);
			lineCount = wrappedLines.size();
		}
		// Tap area grows leftwards from the anchor: it ends padX pixels left of left.
		bounds = new Rect(left - padX - allWidth, padX + top, allWidth,
				lineCount * (FontDrawing.proportionalFontSmall.getHeight() + lineSpacing));

		int[] colors = new int[3];
		if (highlighted) {
			colors[0] = 0xFFEE8B;
			colors[1] = 0xD4BF99;
			colors[2] = 0xFFFC9C;
		} else {
			colors[0] = 0xD3EDFA;
			colors[1] = 0xAFC3D3;
			colors[2] = 0xE9F6FC;
		}
		// Body runs from left - padX - allWidth - 2 for allWidth + 3 pixels; the 8-pixel arrow
		// follows on its right side.
		drawBox((byte) 0, left - padX - allWidth - 2, padX + top - 2, allWidth
				+ 3 + 8, lineCount * (FontDrawing.proportionalFontSmall.getHeight() + lineSpacing),
				colors, g);
		g.setColor(0);
		y = padX + top;
		int x = left - padX - textWidth;
		int lineHeight = FontDrawing.proportionalFontSmall.getHeight() + lineSpacing;
		if (collapsed && !expanded) {
			for (int i = 0; i < 2; i++) {
				char[] line = (char[]) wrappedLines.elementAt(i);
				if (i == 0)
					FontDrawing.drawChars(line, 0, line.length, left - padX - 3, y,
							Graphics.TOP | Graphics.RIGHT, g);
				else if (i == 1) {
					String newLine = (new String(line)).substring(0,
							line.length / 2);
					g.drawString(newLine + "...", left - padX - textWidth, y,
							Graphics.TOP | Graphics.LEFT);
					g.setColor(0, 0, 255);
					g.drawString("更多", left - 2, y,
							Graphics.TOP | Graphics.RIGHT);
					g.drawLine(
							left - FontDrawing.proportionalFontSmall.stringWidth("更多"), y
									+ FontDrawing.proportionalFontSmall.getHeight() - padX - 2,
							left - 4, y
									+ FontDrawing.proportionalFontSmall.getHeight() - padX - 2);   // 绘展开更多
				}
				y += lineHeight;
			}
		} else {
			// A single line is right-aligned against left - padX so a short bubble hugs the
			// anchor; wrapped text is left-aligned from textWidth further left.
			if (wrappedLines.size() == 1) {
				for (int i = 0; i < wrappedLines.size(); i++) {
					char[] line = (char[]) wrappedLines.elementAt(i);
					FontDrawing.drawChars(line, 0, line.length, left - padX, y,
							Graphics.TOP | Graphics.RIGHT, g);
					y += lineHeight;
				}
			} else {
				for (int i = 0; i < wrappedLines.size(); i++) {
					char[] line = (char[]) wrappedLines.elementAt(i);
					FontDrawing.drawChars(line, 0, line.length, left - padX
							- textWidth, y, Graphics.TOP | Graphics.LEFT, g);
					y += lineHeight;
				}
			}
		}

		// Status icons sit just left of the bubble, about half the row height below top.
		drawIcons(g, r, left - padX - allWidth - 3, top + height / 2 - 7);
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
		rowTop = top;
	}

	public void setTextWidth(int textWidth) {
		this.textWidth = textWidth;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Only stored and returned here; nothing in this class reads them.
	 */
	int collapsedHeight, expandedHeight;

	public int getCollapsedHeight() {
		return collapsedHeight;
	}

	public void setCollapsedHeight(int h) {
		collapsedHeight = h;
	}

	public int getExpandedHeight() {
		return expandedHeight;
	}

	public void setExpandedHeight(int h) {
		expandedHeight = h;
	}

	public int getExtraOffset() {
		return extraOffset;
	}

	public void setExtraOffset(int extraOffset) {
		this.extraOffset = extraOffset;
	}

	public int getItemType() {
		return itemType;
	}

	public void setTextOffset(int textOffset) {
		this.textOffset = textOffset;
	}

	public int getTextOffset() {
		return textOffset;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public String getContent() {
		return content;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	public String getStoreKey() {
		return storeKey;
	}

	protected void paintContent(Graphics g) {
	}

	/**
	 * The body is shifted right by arrowWidth times direction (8 for direction 1) and is 8
	 * narrower than boxWidth, leaving room for the arrow on the side it points to.
	 */
	private void drawBox(byte direction, int boxLeft, int boxTop,
			int boxWidth, int boxHeight, int[] colors, Graphics g) {
		int arrowWidth = 8;
		int arrowLen = 10;
		int x = boxLeft + (arrowWidth * direction);
		int y = boxTop;
		int width = boxWidth - arrowWidth;
		int height = boxHeight;

		g.setColor(colors[0]);
		// Fill is inset 2 pixels, then two nested outlines in the outer and inner border colours.
		g.fillRect(x + 2, y + 2, width - 3, height - 3); //绘筐内
		g.setColor(colors[1]);
		g.drawRect(x, y, width, height);
		g.setColor(colors[2]);
		g.drawRect(x + 1, y + 1, width - 2, height - 2);

		// draw arrow
		int arrowTipX = direction == 0 ? (boxLeft + boxWidth) : boxLeft;
		int arrowTipY = boxTop + boxHeight / 2;
		int arrowBottomX = arrowTipX
				+ (direction == 0 ? -(arrowWidth) : arrowWidth);
		int arrowBottomY = arrowTipY + arrowWidth;
		int arrowTopX = 0;
		int arrowTopY = 0;
		arrowBottomX = arrowTopX = arrowBottomX;
		arrowBottomY = arrowTipY + arrowWidth;
		arrowTopY = arrowTipY - arrowWidth;

		// fill whole arrow
		int leftShift = direction == 0 ? -1 : 1;
		g.setColor(colors[0]);
		g.fillTriangle(arrowTipX, arrowTipY, arrowBottomX, arrowBottomY,
				arrowTopX, arrowTopY);
		// The base is redrawn in fill colour to merge with the body, then both tip edges are
		// outlined twice, the second pass one pixel towards the body.
		g.drawLine(arrowBottomX, arrowBottomY, arrowTopX, arrowTopY);
		g.setColor(colors[1]);
		g.drawLine(arrowTipX, arrowTipY, arrowBottomX, arrowBottomY);
		g.drawLine(arrowTipX, arrowTipY, arrowTopX, arrowTopY);
		g.drawLine(arrowTipX + leftShift, arrowTipY, arrowBottomX,
				arrowBottomY - 1);
		g.drawLine(arrowTipX + leftShift, arrowTipY, arrowTopX, arrowTopY + 1);

	}
}
