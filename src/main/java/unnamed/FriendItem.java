package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One contact: a name and a phone number. It is a row of the friend list and of the invite
 * picker, and the chat partner of ChatScreen. The selected row is drawn two rows tall, with the
 * number on its second line.
 */
public class FriendItem {

    /**
     * Font height plus 8; for example, a 16-pixel font gives 24, and a selected row takes 48.
     */
    public static int ROW_HEIGHT = FontDrawing.plainFontSmall.getHeight() + 8;

    /** Friends marked new (opened the service since the last check) and not yet viewed. */
    public static int newCount = 0;

    public String name;
    public String phone;
    public String address;
    public boolean isNew;
    public boolean selected;
    public int index;
    public int itemX;
    public int itemY;
    /**
     * Updated on every paint, so hit tests use the height last drawn.
     */
    public int hitHeight = ROW_HEIGHT;

    public FriendItem(String name, String phone) {
        // A null or empty name falls back to the number; address also starts as the number.
        this.name = name == null || name.length() == 0 ? phone : name;
        this.phone = phone;
        this.address = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public long getPhoneNumber() {
        // phone must be all digits and fit a long, or NumberFormatException is thrown.
        return Long.parseLong(phone);
    }

    public void setX(int x) {
        itemX = x;
    }

    public void setY(int y) {
        itemY = y;
    }

    /**
     * Always one row, even when selected; the drawn height is in hitHeight.
     */
    public int getHeight() {
        return ROW_HEIGHT;
    }

    public boolean isHighlighted() {
        return selected;
    }

    /** A friend-list row; a new friend carries the "opened" mark. */
    public void paint(Graphics g) {
        int w = FriendListScreen.screenWidth;
        hitHeight = selected ? ROW_HEIGHT * 2 : ROW_HEIGHT;
        if (selected) {
            g.setColor(0xD3EDFA);
            g.fillRect(itemX, itemY, w, hitHeight);
        }
        g.setColor(0x588296);
        g.drawString(name, itemX + 10, itemY + 4, Graphics.TOP | Graphics.LEFT);
        if (isNew) {
            g.drawImage(FriendListScreen.openQImage, itemX + w - 10, itemY + 2, Graphics.TOP | Graphics.RIGHT);
        }
        if (selected) {
            g.drawString(phone, itemX + 10, itemY + ROW_HEIGHT + 4, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** An invite-picker row with its check box; checked is 1 for a checked row. */
    public void paint(Graphics g, int selectedChecked, int checked) {
        int w = MainCanvas.getInstance().getWidth();
        hitHeight = selected ? ROW_HEIGHT * 2 : ROW_HEIGHT;
        // The check box spans the width less 12 pixels, with the name as its label.
        UiDraw.drawCheckBox(checked == 1, selected, itemX + 4, itemY + 2, w - 12, name, ROW_HEIGHT - 4, g);
        if (selected) {
            g.setColor(0x588296);
            g.drawString(phone, itemX + 24, itemY + ROW_HEIGHT + 4, Graphics.TOP | Graphics.LEFT);
        }
    }
}
