/*
 * Single-line text field in which number keys type characters by multi-tap. A digit press inserts
 * a pending character at cursorPos, further presses of the same key replace it with the next
 * character of that key's row, and commitPending moves the cursor past it. A pending character is
 * committed by a different key, by the mode and star keys, by navigation and delete, by leaving
 * edit mode, or when paint has run multiTapFrames times without a digit press. Every change to the
 * buffer or cursor has to be followed by refreshDisplay, because paint draws only the cached
 * displayText, textWidth and cursorX. Colors, the symbol panel and the frame counters are static
 * and shared by all fields.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 单行文本输入控件，支持数字键多次敲击输入
 * 
 * 
 */
public class MultiTapTextField extends Widget {
	public static boolean enabled = false;
	public static int TYPE_NUMERIC = 0;
	public static int TYPE_TEXT = 1;
	public static int TYPE_PASSWORD = 2;

	/**
	 * The '#' key steps inputMode through number, lower, upper and back to number.
	 */
	private static int MODE_COUNT = 3;
	public static int MODE_NUMBER = 0;
	public static int MODE_LOWER = 1;
	public static int MODE_UPPER = 2;

	public static int borderColor = 0;
	public static int fillColor = 0;
	public static int cursorColor = 0;
	public static int focusBorderColor = 0;
	public static int textColor = 0;
	public static int idleBorderColor = 0;
	public static int idleFillColor = 0;

	public static CharPickerPanel charPicker = null;

	/**
	 * The row index is the digit pressed minus '0', and each row ends with the digit itself, so
	 * cycling can also reach it; for example '7' cycles p, q, r, s, 7.
	 */
	private static char[][] keyChars = {
			{
					'+', '=', '*', '#', '%', '\"', '^', '\\', '&', '~', '[', ']', '{', '}', '<', '>', '|', '`', '$', '0' },
			{
					' ', '.', ',', '-', '_', '?', '!', '\'', '@', ':', ';', '/', '(', ')', '1' },
			{
					'a', 'b', 'c', '2' },
			{
					'd', 'e', 'f', '3' },
			{
					'g', 'h', 'i', '4' },
			{
					'j', 'k', 'l', '5' },
			{
					'm', 'n', 'o', '6' },
			{
					'p', 'q', 'r', 's', '7' },
			{
					't', 'u', 'v', '8' },
			{
					'w', 'x', 'y', 'z', '9' } };

	private static int horizontalPadding = 3;
	private static int verticalPadding = 2;
	private Font font = FontDrawing.plainFontSmall;
	private int fontHeight = font.getHeight();

	private int maxLength;
	private StringBuffer buffer;
	private String displayText;
	/**
	 * Index into buffer; while hasPending is set, the pending character sits at this index, and a
	 * commit moves the cursor one place past it.
	 */
	private int cursorPos = 0;
	private int inputType = 0;
	private int inputMode = 0;
	private int textWidth = 0;
	private int cursorX = 0;
	private Rect savedClip = new Rect();

	private boolean editing = false;
	/**
	 * In milliseconds; used both for the frame-count conversion and for the wall-clock check
	 * between repeated presses of one key.
	 */
	private static int multiTapTimeout = 1500;
	private static int multiTapFrames = 0;
	/**
	 * Static, so it counts paint calls across every field, not only the one holding the pending
	 * character.
	 */
	private static int pendingFrames = 0;
	private int lastKey = -1;
	private int keyIndex = 0;
	private char pendingChar = 0;
	private boolean hasPending = false;
	private boolean focused = false;
	private boolean visible = true;
	public long lastKeyTime;

	public MultiTapTextField(String defaultText, int maxChars, int type) {
		if (charPicker == null) { //符号面板唯一
			// multiTapFrames converts the 1500 ms multi-tap timeout into paint calls, e.g. at 15
			// fps it is 22. Only the first field computes it, so every field shares the same
			// symbol panel and threshold.
			multiTapFrames = multiTapTimeout * super.screen.getFps() / 1000;
			charPicker = new CharPickerPanel();
		}
		buffer = new StringBuffer(defaultText);
		maxLength = maxChars;
		// The initial width just fits the default text inside the padding; setBounds can change x,
		// y and width but not the height.
		super.bounds.width = font.stringWidth(defaultText) + horizontalPadding * 2;
		super.bounds.height = font.getHeight() + verticalPadding * 2;
		inputType = type;
		inputMode = (inputType == TYPE_NUMERIC ? MODE_NUMBER : MODE_LOWER);
		refreshDisplay();
	}

	//colors
	public static void setColors(int border, int fill, int cursor, int focusBorder, int idleBorder, int idleFill, int text) {
		borderColor = border;
		fillColor = fill;
		cursorColor = cursor;
		focusBorderColor = focusBorder;
		idleBorderColor = idleBorder;
		idleFillColor = idleFill;
		textColor = text;
	}

	//position and size
	public void setBounds(int x, int y, int width) {
		super.bounds.x = x;
		super.bounds.y = y;
		super.bounds.width = width;
	}

	//content
	public String getText() {
		return buffer.toString();
	}

	public void setText(String text) {
		if (text == null) {
			text = "";
		}

		// A numeric field rejects text that Long.parseLong cannot read by returning with the old
		// content unchanged; "12a" is refused, while "" and "-5" are accepted.
		if (inputType == TYPE_NUMERIC) //integer constraint
		{
			try {
				if (!text.equals("")) {
					Long.parseLong(text);
				}
			} catch (Exception e) {
				return; //invalid numeric string
			}
		} //endif

		buffer = new StringBuffer(text);

		// Text longer than maxLength is cut to maxLength, and the cursor is then placed at the
		// end.
		if (buffer.length() > maxLength) { //delete extra characters
			buffer.setLength(maxLength);
		}

		cursorPos = buffer.length();
		refreshDisplay();
	}

	private void refreshDisplay() {
		displayText = buffer.toString();
		if (inputType == TYPE_PASSWORD) {
			// one '*' per character, so the cursor keeps its place; a pending multi-tap
			// character stays readable until it is committed
			StringBuffer masked = new StringBuffer();
			for (int i = 0; i < buffer.length(); i++) {
				masked.append(hasPending && i == cursorPos ? buffer.charAt(i) : '*');
			}
			displayText = masked.toString();
		}

		textWidth = font.stringWidth(displayText);

		// cursorX is the pixel width of the text before the cursor, and the check keeps the
		// substring end within displayText.
		if (cursorPos < buffer.length() + 1) {
			cursorX = font.stringWidth(displayText.substring(0, cursorPos));
		}
	}

	//edit mode
	public void setEditing(boolean editing) {
		this.editing = editing;

		// Leaving edit mode commits any pending character, pops the symbol panel if it is the
		// current screen, and puts the cursor at the end of the text.
		if (!this.editing) {
			commitPending();
			refreshDisplay();

			if (charPicker.isActive()) {
				super.screen.popScreen();
			}

			cursorPos = buffer.length();
		}
	}

	public boolean isEditing() {
		return this.editing;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	//rendering
	public void paint(Graphics graphics) {
		// A pending character is committed once paint has been called multiTapFrames times without
		// a new key press, so the timeout depends on the frame rate.
		if (hasPending) {
			pendingFrames += 1;
			if (pendingFrames >= multiTapFrames) {
				commitPending();
				refreshDisplay();
			}
		}

		// visible controls only the background and border; the text and the cursor are drawn
		// either way.
		if (visible) {
			//background
			if (focused) {
				graphics.setColor(fillColor);
				graphics.fillRect(super.bounds.x, super.bounds.y, super.bounds.width, super.bounds.height);
				graphics.setColor(borderColor);
				graphics.drawRect(super.bounds.x + 1, super.bounds.y + 1, super.bounds.width - 2, super.bounds.height - 2);
				graphics.setColor(focusBorderColor);
				graphics.drawRect(super.bounds.x, super.bounds.y, super.bounds.width, super.bounds.height);
				graphics.drawRect(super.bounds.x - 1, super.bounds.y - 1, super.bounds.width + 2, super.bounds.height + 2);
			} else {
				graphics.setColor(idleFillColor);
				graphics.fillRect(super.bounds.x, super.bounds.y, super.bounds.width, super.bounds.height);
				graphics.setColor(idleBorderColor);
				graphics.drawRect(super.bounds.x, super.bounds.y, super.bounds.width, super.bounds.height);
			}
		}

		//text
		if (focused) {
			graphics.setColor(cursorColor);
		} else {
			graphics.setColor(textColor);
		}

		// The clip is narrowed to the inner area so that long text is cut at the padding, and the
		// saved clip is restored afterwards.
		savedClip.set(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
		graphics.setClip(super.bounds.x + horizontalPadding, super.bounds.y, super.bounds.width - horizontalPadding * 2, super.bounds.height); //trunk exceeding part

		if (textWidth < super.bounds.width - horizontalPadding * 2) {
			//text entirely visible starting from the left
			FontDrawing.drawString(displayText, super.bounds.x + horizontalPadding, super.bounds.y + (super.bounds.height - fontHeight) / 2, Graphics.TOP | Graphics.LEFT, graphics);
		} else {
			//the text is aligned to the right so that its end stays visible
			FontDrawing.drawString(displayText, super.bounds.x + super.bounds.width - horizontalPadding, super.bounds.y + (super.bounds.height - fontHeight) / 2, Graphics.TOP | Graphics.RIGHT, graphics);
		}
		GraphicsUtil.restoreClip(savedClip, graphics);

		//cursor

		if (editing) {
			// The cursor is hidden whenever nextTick() is a multiple of 20, which makes it blink.
			// It is also hidden while a character is pending.
			if (focused && super.screen.nextTick() % 20 != 0 && !hasPending) {
				//no cursor while a character is pending
				graphics.setColor(cursorColor);

				if (textWidth < super.bounds.width - horizontalPadding * 2) {
					graphics.drawLine(super.bounds.x + horizontalPadding + cursorX + 1, super.bounds.y + (super.bounds.height - fontHeight) / 2 + 1, super.bounds.x + horizontalPadding + cursorX + 1, super.bounds.y + (super.bounds.height + fontHeight) / 2 - 1);
				} else {
					// With right-aligned text the cursor sits textWidth - cursorX pixels left of
					// the inner right edge; for textWidth 130 and cursorX 120 that is 10 pixels.
					graphics.drawLine(super.bounds.x + super.bounds.width - horizontalPadding - (textWidth - cursorX), super.bounds.y + (super.bounds.height - fontHeight) / 2 + 1, super.bounds.x + super.bounds.width - horizontalPadding - (textWidth - cursorX), super.bounds.y + (super.bounds.height + fontHeight) / 2 - 1);
				}
			}
		}
	}

	//event handling

	public boolean handleKey(int key) {
		// Returns false when not editing and for up and down, and true for every other key.
		if (!editing) {
			return false;
		}

		int action = super.screen.getGameAction(key);

		if (key == Canvas.KEY_POUND) { //'#' switches input mode
			if (this.inputType != TYPE_NUMERIC) {
				commitPending();
				inputMode = (inputMode + 1) % MODE_COUNT;
				refreshDisplay();
			}
		} else if (key == Canvas.KEY_STAR) { //'*'
			if (this.inputType != TYPE_NUMERIC) {
				if (buffer.length() < maxLength) {
					commitPending();
					refreshDisplay();
				}
			}
		} else if (super.screen.isBackKey(key)) //cancel key
		{
			setEditing(false);
			setFocused(false);
		} else if (key >= '0' && key <= '9') { //number changes
			// Any digit restarts the frame count, so the paint-based timeout is measured from the
			// last press.
			pendingFrames = 0;

			//number mode
			if (inputMode == MODE_NUMBER) {
				// In number mode a digit commits the previous pending digit, then becomes pending
				// itself until the next key or the timeout.
				if (buffer.length() < maxLength) {
					commitPending();
					hasPending = true;
					pendingChar = (char) key;
					buffer.insert(cursorPos, pendingChar);
					refreshDisplay();
				}
			} else if (inputMode == MODE_LOWER || inputMode == MODE_UPPER) {
				if (buffer.length() < maxLength) {
					// When the same key comes back more than 1500 ms later, the current character
					// is committed and a new one starts; since the commit resets keyIndex to 0,
					// pressing '2' twice slowly gives "aa", and twice quickly gives "b".
					if (hasPending && lastKey == key) {
						if (System.currentTimeMillis() - lastKeyTime > multiTapTimeout) {
							lastKeyTime = System.currentTimeMillis();
							commitPending();

							hasPending = true;
							lastKey = key;
							pendingChar = keyChars[key - '0'][keyIndex];

							if (inputMode == MODE_UPPER) {
								pendingChar = Character.toUpperCase(pendingChar);
							}

							buffer.insert(cursorPos, pendingChar);
							refreshDisplay();
						} //end sub if
						else {
							lastKeyTime = System.currentTimeMillis();
							// Cycling wraps around the row, so five quick presses of '2' show a,
							// b, c, 2 and then a again.
							keyIndex = (keyIndex + 1) % keyChars[key - '0'].length;
							pendingChar = keyChars[key - '0'][keyIndex];

							if (inputMode == MODE_UPPER) {
								pendingChar = Character.toUpperCase(pendingChar);
							}

							buffer.setCharAt(cursorPos, pendingChar);
							refreshDisplay();
						} //end sub else
					} else if (!hasPending) {
						lastKeyTime = System.currentTimeMillis();
						hasPending = true;
						lastKey = key;
						pendingChar = keyChars[key - '0'][keyIndex];

						if (inputMode == MODE_UPPER) {
							pendingChar = Character.toUpperCase(pendingChar);
						}

						buffer.insert(cursorPos, pendingChar);
						refreshDisplay();
					} else {
						lastKeyTime = System.currentTimeMillis();
						commitPending();

						hasPending = true;
						lastKey = key;
						pendingChar = keyChars[key - '0'][keyIndex];

						if (inputMode == MODE_UPPER) {
							pendingChar = Character.toUpperCase(pendingChar);
						}

						buffer.insert(cursorPos, pendingChar);
						refreshDisplay();
					}
				} else {
					// When the buffer is full, the same key can still cycle the pending character
					// in place, because that does not change the length; a different key only
					// commits.
					if (hasPending && lastKey == key) {
						keyIndex = (keyIndex + 1) % keyChars[key - '0'].length;
						pendingChar = keyChars[key - '0'][keyIndex];

						if (inputMode == MODE_UPPER) {
							pendingChar = Character.toUpperCase(pendingChar);
						}

						buffer.setCharAt(cursorPos, pendingChar);
						refreshDisplay();
					} else {
						commitPending();
						refreshDisplay();
					}
				} //endelse
			} //endif

		} else if (super.screen.isHelpKey(key)) {
			deleteChar();
		} else if (action == Canvas.LEFT) {
			moveLeft();
		} else if (action == Canvas.RIGHT) {
			moveRight();
		} else if (action == Canvas.FIRE) {
			setEditing(false);
		} else if (action == Canvas.UP || action == Canvas.DOWN) {
			return false;
		}

		return true;
	}

	//behaviors
	private void deleteChar() {
		// The commit comes first, so a pending character counts as typed and is the one removed,
		// since it then lies just before the cursor.
		commitPending();

		if (cursorPos > 0) {
			buffer.deleteCharAt(cursorPos - 1);
			cursorPos--;
			refreshDisplay();
		}
	}

	private void moveLeft() {
		if (hasPending) {
			// The commit moves the cursor past the pending character, and the decrement takes it
			// back to that character's index; a character pending at 3 leaves the cursor at 2
			// after moveLeft, and at 4 after moveRight.
			commitPending();
			cursorPos--;
		}

		if (cursorPos > 0) {
			cursorPos--;
			refreshDisplay();
		}
	}

	private void moveRight() {
		if (hasPending) {
			commitPending();
			cursorPos--;
		}

		if (cursorPos < buffer.length()) {
			cursorPos++;
			refreshDisplay();
		}
	}

	private void commitPending() {
		// Does nothing when no character is pending; otherwise it resets the whole cycle state, so
		// the next digit starts at the first entry of its row.
		if (hasPending) {
			hasPending = false;
			pendingFrames = 0;
			pendingChar = 0;
			lastKey = -1;
			keyIndex = 0;
			cursorPos++;
		}
	}

}
