/*
 * Holds two shared small fonts and passes text drawing straight to the Graphics, which is taken as
 * the last argument.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The app's fonts and the text drawing calls, with the Graphics last.
 */
public class FontDrawing {
    /**
     * Built once when the class loads, and shared by every caller.
     */
    public static Font proportionalFontSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font plainFontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static void drawChars(char[] s, int off, int len, int x, int y, int anchor, Graphics g) {
        g.drawChars(s, off, len, x, y, anchor);
    }

    public static void drawString(String s, int x, int y, int anchor, Graphics g) {
        g.drawString(s, x, y, anchor);
    }

    public static void drawChar(char c, int x, int y, int anchor, Graphics g) {
        g.drawChar(c, x, y, anchor);
    }
}
