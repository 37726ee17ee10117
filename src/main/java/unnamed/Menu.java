package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A popup list of MenuItems drawn above the soft-key bar. UP/DOWN move the cursor, OK or FIRE
 * chooses the entry (its callback gets the entry's id), Back closes the list. As in the screens,
 * onPointerReleased is fed the touch start and onPointerPressed the tap.
 */
public class Menu extends Widget {
    private Vector items = new Vector();
    private int cursor = 0;
    private boolean visible = false;
    private final int padding;
    private final Font font = FontDrawing.proportionalFontSmall;
    private final int rowHeight;

    public Menu(int padding) {
        this.padding = padding;
        // One text line plus padding above and below, e.g. a 16 px font with padding 2 gives 20.
        rowHeight = font.getHeight() + 2 * padding;
    }

    public void addItem(MenuItem item) {
        items.addElement(item);
        layout();
    }

    /** Replaces the entry at index. */
    public void setItem(MenuItem item, int index) {
        items.setElementAt(item, index);
        layout();
    }

    public MenuItem findItem(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (((MenuItem) items.elementAt(i)).getId() == id) {
                return (MenuItem) items.elementAt(i);
            }
        }
        return null;
    }

    public void remove(MenuItem item) {
        items.removeElement(item);
        layout();
    }

    public void removeById(int id) {
        remove(findItem(id));
    }

    private void layout() {
        int w = 0;
        for (int i = 0; i < items.size(); i++) {
            w = Math.max(w, font.stringWidth(((MenuItem) items.elementAt(i)).getTitle()));
        }
        // Leaves 4 paddings on each side, since titles are drawn at 4 * padding from the left.
        bounds.width = w + 8 * padding;
        // Each row's height, plus one padding at the top and one at the bottom.
        bounds.height = items.size() * rowHeight + 2 * padding;
        // Removing entries can leave the cursor past the end, so it goes back to the first row.
        if (cursor >= items.size()) {
            cursor = 0;
        }
    }

    public void setPosition(int x, int y) {
        bounds.x = x;
        bounds.y = y;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void paint(Graphics g) {
        g.setFont(font);
        UiDraw.drawBorderedRect(bounds.x, bounds.y, bounds.width, bounds.height, 0x5d5d5d, 0xffffff, g);
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            // Rows start one padding below the top border.
            int y = bounds.y + padding + i * rowHeight;
            if (i == cursor) {
                g.setColor(0xfde489);
                g.fillRect(bounds.x + padding, y, bounds.width - 2 * padding, rowHeight);
            }
            g.setColor(item.isDisabled() ? 0xaaaaaa : 0x333333);
            FontDrawing.drawString(item.getTitle(), bounds.x + 4 * padding, y + padding, Graphics.TOP | Graphics.LEFT, g);
        }
    }

    public void handleKey(int keyCode) {
        int n = items.size();
        int action = screen.getGameAction(keyCode);
        if (screen.isOkKey(keyCode) || action == Canvas.FIRE) {
            choose();
        } else if (screen.isBackKey(keyCode)) {
            visible = false;
        } else if (action == Canvas.UP) {
            // n is added before subtracting so the index never goes negative; UP on row 0 wraps to
            // the last row.
            cursor = (cursor + n - 1) % n;
        } else if (action == Canvas.DOWN) {
            cursor = (cursor + 1) % n;
        }
    }

    /** A disabled entry leaves the list open and calls nothing. */
    private void choose() {
        MenuItem item = (MenuItem) items.elementAt(cursor);
        if (!item.isDisabled()) {
            visible = false;
            // The list is hidden before the callback, so a callback that shows it again keeps it
            // visible.
            item.getCallback().onMenuSelected(item.getId());
        }
    }

    private int rowAt(int x, int y) {
        // The row index is counted from the top padding. The checks below return -1 for points
        // outside the bounds, in the top padding, or below the last row.
        int i = (y - bounds.y - padding) / rowHeight;
        return bounds.contains(x, y) && y >= bounds.y + padding && i < items.size() ? i : -1;
    }

    /** Touch start: the cursor follows the finger. */
    protected boolean onPointerReleased(int x, int y) {
        int i = rowAt(x, y);
        if (i >= 0) {
            cursor = i;
        }
        return true;
    }

    protected boolean onPointerDragged(int x, int y) {
        // Dragging moves the cursor just as a touch start does.
        return onPointerReleased(x, y);
    }

    /** The tap: chooses the row under it; the left soft key chooses the cursor's row; elsewhere closes. */
    protected boolean onPointerPressed(int x, int y) {
        int i = rowAt(x, y);
        if (i >= 0) {
            cursor = i;
            choose();
        } else if (isInLeftArea(x, y)) {
            choose();
        } else {
            visible = false;
        }
        return true;
    }
}
