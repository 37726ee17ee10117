/*
 * Draws a one-line text field from a value held in a StringBuffer and a separate display string.
 * setText filters the value by mode and cuts it to maxLength. updateDisplay turns it into the
 * shown text, six asterisks in password mode, and caches its width. paint draws the box in enabled
 * or disabled colours with the text, shortened with trailing dots when too wide. Colours and the
 * font are static, so setColors and setFont affect every field.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** 类StaticTextField描绘文本框 */

public class StaticTextField extends Widget
{
	public static int modeNumeric = 0;
	public static int modePassword = 1;
	public static int modeText = 2;

	/** 焦点时背景的内边框颜色 */
	public static int focusInnerBorder = 0;
	/** 焦点时背景颜色 */
	public static int focusBackground = 0;
	/** 焦点时文字颜色 */
	public static int focusTextColor = 0;
	public static int focusOuterBorder = 0;

	public static int blurTextColor = 0;
	/** 非焦点时的边框颜色 */
	public static int blurBorder = 0;
	public static int blurBackground = 0;

	/** 左右空业的宽度 */
	private static int paddingX = 3;
	private static int paddingY = 2;

	/**
	 * Static, so setFont changes it for every field, while fontHeight and textWidth are captured
	 * per field when they are computed.
	 */
	private static Font font = FontDrawing.proportionalFontSmall;

	private int fontHeight = font.getHeight();
	private int maxLength;
	private StringBuffer buffer;
	private String displayText;
	private String label = "";
	private int inputType = 0; // 区分纯数字 密码 非密码
	private int textWidth = 0;

	public static int fieldHeight = font.getHeight() + paddingY * 2;

	boolean focused;

	public StaticTextField(String initialValue, int length, int mode)
	{
		// Unlike setText, the initial value is not checked against mode or maxLength, and it must
		// not be null.
		buffer = new StringBuffer(initialValue);
		maxLength = length;
		bounds.width = font.stringWidth(initialValue) + paddingX * 2;
		bounds.height = font.getHeight() + paddingY * 2;
		this.inputType = mode;
		updateDisplay();
	}

	public static void setColors(int focusInnerBorder, int focusBg,
			int focusText, int focusOuterBorder, int blurBorder,
			int blurBg, int blurText)
	{
		StaticTextField.focusInnerBorder = focusInnerBorder;
		focusBackground = focusBg;
		focusTextColor = focusText;
		StaticTextField.focusOuterBorder = focusOuterBorder;
		StaticTextField.blurBorder = blurBorder;
		StaticTextField.blurBackground = blurBg;
		blurTextColor = blurText;

	}

	public void setPositionAndWidth(int x, int y, int width){
		bounds.x = x;
		bounds.y = y;
		bounds.width = width;
	}

	public void setFont(Font newFont)
	{
		StaticTextField.font = newFont;
		// Only this field's height is updated; other fields keep their bounds and their cached
		// fontHeight.
		bounds.height = font.getHeight() + paddingY * 2;
	}

	public String getText()
	{
		return buffer.toString();
	}

	public void setText(String newTextValue)
	{
		if(newTextValue == null)
		{
			newTextValue = "";
		}
		// Numeric mode rejects any value Long.parseLong refuses and keeps the old text: 12a and a
		// 20-digit number are refused, -5 and the empty string are accepted.
		if(inputType == modeNumeric)
		{
			try
			{
				if(!newTextValue.equals("")) // "" is used to clear message, it should be allowed.
				{
					Long.parseLong(newTextValue);
				}
			}
			catch(Exception e)
			{
				return;
			}
		}
		buffer = new StringBuffer(newTextValue);
		// Longer values are cut to maxLength: a limit of 4 turns 123456 into 1234.
		if(buffer.length() > maxLength)
		{
			buffer.setLength(maxLength);
		}
		updateDisplay();
	}
	public void setFocused(boolean isFocused)
	{
		focused = isFocused;
	}
	private void updateDisplay()
	{
		displayText = buffer.toString();
		if(inputType == modePassword)
		{
			if(displayText.equals(""))
			{
				displayText = "";
			}
			else
			{
				// Six asterisks whatever the length of the value; an empty value stays empty.
				displayText = "******";
			}
		}
		// Cached for paint, which uses it to choose between full and shortened text.
		this.textWidth = font.stringWidth(displayText);
	}

	public void paint(boolean enabled, Graphics g)
	{
		if(enabled)
		{
			g.setColor(focusBackground);
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
			// Focused enabled fields get a fixed orange double outline instead of the configured
			// borders.
			if (focused)
			{
				g.setColor(0xF15500);
				g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
				g.drawRect(bounds.x - 1, bounds.y - 1, bounds.width + 2, bounds.height + 2);
			}
			else
			{
				g.setColor(focusInnerBorder);
				g.drawRect(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
				g.setColor(focusOuterBorder);
				g.drawRect(bounds.x, bounds.y, bounds.width,bounds.height);
				g.drawRect(bounds.x - 1, bounds.y - 1, bounds.width + 2,bounds.height + 2);
			}
		}
		else
		{
			g.setColor(blurBackground);
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
			g.setColor(blurBorder);
			g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
			if (focused)
			{
				g.setColor(0x55378);
				g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
			}
		}
		if(enabled)
		{
			g.setColor(focusTextColor);
		}
		else
		{
			g.setColor(blurTextColor);
		}
		// 计算显示内容宽度
		if(this.textWidth < bounds.width - 2 * paddingX)
		{
			// 绘制正常大小文本
			FontDrawing.drawString(this.displayText, bounds.x + paddingX,
					bounds.y + (bounds.height - fontHeight) / 2 + (inputType == modePassword ? DeviceProfile.passwordTextOffset : DeviceProfile.plainTextOffset),
					Graphics.TOP | Graphics.LEFT, g);
		}
		else
		{
			// 绘制一部分文本
			final int limitWidth = bounds.width - paddingX * 2;
			// The text keeps its start, loses characters from its end until it and the dots fit,
			// and is drawn right-aligned. E.g. width 100 and padding 3 give a limit of 94; with
			// dots 9 wide the text is cut to at most 85.
			final String dots = "...";
			int textW = limitWidth - font.stringWidth(dots);
			String display = this.displayText;
			if (display != null && display.length() > 0 && textW > 0)
			{
				int w = this.textWidth;
				// Ends at the latest when display is empty, since textW is positive.
				while (w > textW)
				{
					display = display.substring(0, Math.max(0, display.length() - 1));
					w = font.stringWidth(display);
				}
				display = display + dots;
			}
			FontDrawing.drawString(display, bounds.x + bounds.width - paddingX,
					bounds.y + (bounds.height - fontHeight) / 2 + (inputType == modePassword ? DeviceProfile.passwordTextOffset : DeviceProfile.plainTextOffset),
					Graphics.TOP | Graphics.RIGHT, g);
		}
	}

	public void setLabel(String labelText)
	{
		label = labelText;
	}
}
