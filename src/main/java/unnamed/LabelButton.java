/*
 * Draws a text button as a box centred horizontally on its x coordinate: a bevelled yellow box
 * when selected, a flat green framed box otherwise. Width is the text width plus padding on both
 * sides, and height is a row height shared by all instances. drawContent stores the position in
 * bounds and recomputes the size on each draw, so setPosition and setSelected take effect at the
 * next paint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LabelButton extends Widget
{
	private Image image = null;

	protected Font font = FontDrawing.proportionalFontSmall; // 字体
	protected int fontHeight = font.getHeight();

	private String text = null;

	private boolean selected = false;

	/**
	 * Shared by every LabelButton: each constructor overwrites it, and updateSize copies it into
	 * bounds.height.
	 */
	public static int itemHeight = 0;
	private static int imageOffset = 15;

	public static int padding = 3;

	public LabelButton(String text)
	{
		this.text = text;

		// For a 16-pixel font this is 16 + 2 * 3 - 2 = 20.
		itemHeight = fontHeight + 2 * padding - 2;

		updateSize();
	}

	public void paint( Graphics g )
	{
		this.drawContent(bounds.x, bounds.y, g);
	}

	/**
	 * Draws a filled box with a two-pixel frame: fill colours the inside, inner the inner ring and
	 * outer the outer ring with its corners left open.
	 */
	public static void drawBevelBox(int left, int top, int width, int height,
			int outer, int inner, int fill, Graphics g) {
		g.setColor(fill);
		g.fillRect(left + 2, top + 2, width - 4, height - 4);

		g.setColor(inner);
		g.drawLine(left + 1, top + 1, left + width - 2, top + 1);
		g.drawLine(left + 1, top + height - 2, left + width - 2, top + height - 2);
		g.drawLine(left + 1, top + 1, left + 1, top + height - 2);
		g.drawLine(left + width - 2, top + 1, left + width - 2, top + height - 2);

		g.setColor(outer);
		g.drawLine(left + 1, top, left + width - 2, top);
		g.drawLine(left + 1, top + height - 1, left + width - 2, top + height - 1);
		g.drawLine(left, top + 1, left, top + height - 2);
		g.drawLine(left + width - 1, top + 1, left + width - 1, top + height - 2);
	}

	/**
	 * x is the horizontal centre of the box, which runs from x - width / 2 and starts one pixel
	 * below y.
	 */
	public void drawContent( int x, int y, Graphics g )
	{
		int imageX = 0, imageY = 0;
		if(image != null)
		{
			imageX = imageOffset;
			imageY = y + (itemHeight - image.getHeight()) / 2;
		}
		g.setFont(font);

		bounds.x = x;
		bounds.y = y;

		updateSize();

		if(selected) //如果选定，为选定样式显示
		{
			drawBevelBox(x - bounds.width / 2, y + 1, bounds.width, bounds.height, 0xe5c557, 0xfde489, 0xfdde6f, g);
			g.setColor(0x588396);
			if(image != null)
			{
				g.drawImage(image, imageX, imageY, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, 2 * imageOffset + image.getWidth(),
						y + (itemHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				// Since width is the text width plus 2 * padding, this lands at x - width / 2 +
				// padding; e.g. x 100 and text 40 wide give width 46, the box from 77 and the text
				// at 80.
				int labelX = bounds.x - bounds.width / 2 + (bounds.width - font.stringWidth(text)) / 2;
				g.drawString(text, labelX, y + (itemHeight - font.getHeight()) / 2 + 2, Graphics.TOP | Graphics.LEFT);
			}
		}
		else //未选定，为普通样式显示
		{
			g.setColor(0xc8e957);
			g.fillRect(x - bounds.width / 2, y + 1, bounds.width, bounds.height);
			g.setColor(0xb6de2d);
			g.drawRect(x - bounds.width / 2, y + 1, bounds.width, bounds.height);

			g.setColor(0xd7f27d);
			g.drawRect(x - bounds.width / 2 + 1, y + 1 + 1, bounds.width - 2, bounds.height - 2);

			g.setColor(0x596d17);
			if(image != null)
			{
				g.drawImage(image, imageX, imageY, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, 2 * imageOffset + image.getWidth(),
						y + (itemHeight - font.getHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				int labelX = bounds.x - bounds.width / 2 + (bounds.width - font.stringWidth(text)) / 2;
				g.drawString(text, labelX, y + (itemHeight - font.getHeight()) / 2 + 2, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Keeps x as the centre that drawContent expects and moves y down by padding.
	 */
	public void setPosition( int x, int y )
	{
		bounds.x = x;
		bounds.y = y + padding;
	}

	protected void updateSize()
	{
		bounds.height = itemHeight;
		// text must not be null, as its width is measured here.
		bounds.width  = font.stringWidth(text) + 2 * padding;
	}

	public void setSelected( boolean value )
	{
		selected = value;
	}
}
