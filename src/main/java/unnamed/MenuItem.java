package unnamed;

/**
 * A menu entry. Bit 0 of flags means visible, bit 1 means checked.
 */
public class MenuItem {

    private final int maxTitleLength = 15;
    private String title;
    private int id;
    private IntCallback callback;
    private int flags = 0;

    public MenuItem(String title, int id, IntCallback callback, int flags) {
        // Titles over 15 characters become 13 characters plus "...". For example, a 20-character
        // title becomes 16 characters. Such titles skip the bracket trimming.
        if (title.length() > maxTitleLength) {
            this.title = title.substring(0, 13) + "...";
        } else if (UiMetrics.flagEnabled) {
            int bp = title.indexOf("[");
            if (bp > -1) {
                this.title = title.substring(0, bp);
            } else {
                this.title = title;
            }
        } else {
            this.title = title;
        }
        this.id = id;
        this.callback = callback;
        this.flags = flags;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public IntCallback getCallback() {
        return callback;
    }

    public boolean isVisible() {
        return (flags & 0x00000001) != 0;
    }

    public boolean isChecked() {
        return (flags & 0x00000002) != 0;
    }
}
