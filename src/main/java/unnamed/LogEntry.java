/*
 * Holds one sync-log record, formats it into three text lines, draws it in its hit area, and saves
 * or loads it as fixed binary fields. update builds the lines from the fields, and paint draws
 * them as last built, so update must follow any change to the fields. layout sets the area that
 * paint fills and that getHitArea hands to callers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One row of the sync log: the operation (Flags.currentOp numbering), its time, the traffic it
 * used in KB, and its counts.
 */
public class LogEntry {
    private static final Font FONT = FontDrawing.plainFontSmall;
    /**
     * Three text lines plus 8 pixels: 4 above the first line and 4 below the last, where the
     * separator line sits.
     */
    public static int ENTRY_HEIGHT = FONT.getHeight() * 3 + 8;
    /**
     * Indexed by type; entry 0 is empty because operations are numbered from 1.
     */
    private static final String[] OPS = { "", "\u624b\u673a\u5408\u5e76\u5230\u7f51\u7edc",
            "\u624b\u673a\u8986\u76d6\u7f51\u7edc", "\u7f51\u7edc\u5408\u5e76\u5230\u624b\u673a",
            "\u7f51\u7edc\u8986\u76d6\u624b\u673a" };

    public int type;
    public long timestamp;
    public long traffic;
    public int count;
    public int downloaded;
    public int failed;
    public int deleted;

    private Rect area = new Rect();
    private boolean selected;
    private String[] lines = new String[3];

    /**
     * The entry keeps the traffic of its run, so the byte totals start again from zero.
     */
    public void resetTrafficTotals() {
        // Clears the in-memory totals and both stored values so that the next run is counted from
        // zero.
        HttpClient.getInstance(1).resetTotals();
        RmsStorage.saveLong(0x20001, 0);
        RmsStorage.saveLong(0x20002, 0);
    }

    public void layout(int x, int y, int width) {
        area.set(x, y, width, ENTRY_HEIGHT);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Rect getHitArea() {
        return area;
    }

    public void update() {
        lines[0] = AppUtil.formatTime(timestamp, true) + "  " + OPS[type];
        // uploads (1, 2) have a count; downloads (3, 4) downloaded and failed, and 4 deleted
        lines[1] = type <= 2 ? "\u4e0a\u4f20" + count + "\u6761" : (type == 4 ? "\u5220\u9664" + deleted
                + "\u6761 " : "") + "\u4e0b\u8f7d" + downloaded + "\u6761 \u5931\u8d25" + failed + "\u6761";
        // traffic is shown as stored, already in KB.
        lines[2] = "\u6d88\u8017\u6d41\u91cf:" + traffic + "KB";
    }

    public void paint(Graphics g) {
        g.setColor(selected ? 0xD6E9F5 : 0xF5F7F8);
        g.fillRect(area.x, area.y, area.width, area.height);
        g.setColor(0x5D5D5D);
        g.setFont(FONT);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], area.x + 10, area.y + 4 + i * FONT.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0xC4C4C4);
        g.drawLine(area.x, area.y + area.height - 1, area.x + area.width, area.y + area.height - 1);
    }

    /**
     * Writes 36 bytes in a fixed order (int, two longs, four ints), which readFrom must read back
     * in the same order.
     */
    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(type);
        out.writeLong(timestamp);
        out.writeLong(traffic);
        out.writeInt(count);
        out.writeInt(downloaded);
        out.writeInt(failed);
        out.writeInt(deleted);
    }

    public void readFrom(DataInputStream in) throws IOException {
        type = in.readInt();
        timestamp = in.readLong();
        traffic = in.readLong();
        count = in.readInt();
        downloaded = in.readInt();
        failed = in.readInt();
        deleted = in.readInt();
    }
}
