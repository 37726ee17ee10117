/*
 * Draws a 5-pixel vertical scroll bar whose slider shows where entry idx lies among entryCnt
 * entries.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scroll bar helper.
 */
public class ScrollBar {
    protected static Font font = FontDrawing.proportionalFontSmall;

    /**
     * Small proportional font height plus 4 pixels of spacing.
     */
    public static final int lineHeight = font.getHeight() + 4;

    public static void drawScrollBar(int idx, int entryCnt, int showCnt,
            int x, int y, int height, Graphics g) {
        // Nothing is drawn when idx is out of range or all entries fit, which also keeps entryCnt
        // at 2 or more for the division below.
        if (idx < 0 || idx > entryCnt - 1 || entryCnt == 1
                || entryCnt <= showCnt) {
            return;
        }

        // scroll background
        g.setColor(0xEEEEF6);  // light purple
        g.fillRect(x, y, 5, height);
        g.setColor(0x0000FF); // blue
        g.drawLine(x, y, x, y + height - 1);

        // scroll slide position
        int pos;
        int slideHeight;
        slideHeight = height / entryCnt;
        if (slideHeight < 14) {
            slideHeight = 14;
        } else if (slideHeight > 42) {
            slideHeight = 42;
        }
        // Height 100 with 20 entries gives slide 14 (5 clamped up), and idx 10 sits at y +
        // 86*10/19 = y + 45.
        pos = y + (height - slideHeight) * idx / (entryCnt - 1);
        g.setColor(0x0000FF); // blue
        g.fillRect(x + 1, pos, 3, slideHeight);

        // scroll slide grips
        g.setColor(0xFFFFFF); // white - grip color
        pos = pos + (slideHeight - 8) / 2;
        g.drawLine(x + 2, pos + 0, x + 2, pos + 0);
        g.drawLine(x + 2, pos + 2, x + 2, pos + 2);
        g.drawLine(x + 2, pos + 4, x + 2, pos + 4);
        g.drawLine(x + 2, pos + 6, x + 2, pos + 6);
    }
}
