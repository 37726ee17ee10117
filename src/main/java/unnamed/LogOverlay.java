/*
 * Holds a fixed set of text lines, each set to an empty string by the static block, and paints
 * them in red down the left edge of a MIDP Graphics context, restoring the caller's colour
 * afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * LogOverlay
 */
public final class LogOverlay {
	
	private static int originX = 0;
	private static int originY = 0;
	private static final int LINE_COUNT = 20;
	private static final int LINE_SPACING = 20;
	private static String[] lines = new String[LINE_COUNT];
	
	/**
	 * Disallow instantiation.
	 */
	private LogOverlay() {
	}
	
	static {
		for (int i = 0; i < LINE_COUNT; i++) {
			lines[i] = "";
		}
	}
	
	/**
	 * 绘制覆盖讯息
	 * @param graphics
	 */
	public static void drawLines(Graphics graphics) {
		
		int oldColour = graphics.getColor();
		graphics.setColor(0xff0000);
		
		for (int i = 0; i < LINE_COUNT; i++) {
			graphics.drawString(lines[i], 0, i * LINE_SPACING, 20);
		}
		graphics.setColor(oldColour);
	}
	
}
