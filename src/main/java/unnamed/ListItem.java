/*
 * Holds and draws one row of a ScrollMenu: a bullet, a label, a grey description under the label,
 * and a divider image along the row's bottom pixel row. The menu positions rows through setY and
 * reads their geometry through the static accessors. x stays 0, and the row spans the menu's
 * current width.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One row of a ScrollMenu: a bullet image, a label and a description under it. The selected row
 * gets a highlight and the selected bullet.
 */
public class ListItem {
    private final ScrollMenu menu;
    private final String label, desc;
    private final Image bullet, selectedBullet, divider;
    private final Font font = FontDrawing.proportionalFontSmall;
    private boolean selected;
    private int x = 0, y, height;

    public ListItem(ScrollMenu menu, String label, String desc, Image bullet, Image selectedBullet, Image divider) {
        this.menu = menu;
        this.label = label;
        this.desc = desc;
        this.bullet = bullet;
        this.selectedBullet = selectedBullet;
        this.divider = divider;
        // Two text lines plus 6 pixels: 3 above the label and 3 below the description, the last of
        // which holds the divider.
        height = 2 * font.getHeight() + 6;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setY(int y) {
        this.y = y;
    }

    static int heightOf(ListItem item) {
        return item.height;
    }

    static int yOf(ListItem item) {
        return item.y;
    }

    static int xOf(ListItem item) {
        return item.x;
    }

    static void drawItem(ListItem item, Graphics g) {
        item.draw(g);
    }

    private void draw(Graphics g) {
        int w = menu.getBounds().width;
        if (selected) {
            g.setColor(0xfde489);
            g.fillRect(x, y, w, height);
        }
        Image b = selected ? selectedBullet : bullet;
        g.drawImage(b, x + 4, y + 3, Graphics.TOP | Graphics.LEFT);
        g.setFont(font);
        g.setColor(0x333333);
        // Text starts 4 pixels past the bullet's right edge, so it shifts with the width of
        // whichever bullet is shown.
        g.drawString(label, x + 8 + b.getWidth(), y + 3, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x808080);
        g.drawString(desc, x + 8 + b.getWidth(), y + 3 + font.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawImage(divider, x, y + height - 1, Graphics.TOP | Graphics.LEFT);
    }
}
