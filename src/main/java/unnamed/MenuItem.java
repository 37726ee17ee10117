/*
 * Holds a menu entry's display title, id, callback and flags. The title is shortened once, in the
 * constructor.
 */
package unnamed;

/**
 * A menu entry. Flags 2 (bit 1) marks an entry that cannot be chosen now; it is drawn greyed.
 */
public class MenuItem {

    private final int maxTitleLength = 15;
    private String title;
    private int id;
    private IntCallback callback;
    private int flags = 0;

    public MenuItem(String title, int id, IntCallback callback, int flags) {
        // Titles over 15 characters keep their first 13 plus "...", so a 20-character title
        // becomes 16 characters. The bracket rule applies only to titles of 15 characters or
        // fewer.
        if (title.length() > maxTitleLength) {
            this.title = title.substring(0, 13) + "...";
        } else if (UiMetrics.cutTitlesAtBracket) {
            int bracketIndex = title.indexOf("[");
            if (bracketIndex > -1) {
                // Keeps the text before the first '['; a title that starts with '[' becomes empty.
                this.title = title.substring(0, bracketIndex);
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

    public boolean isDisabled() {
        return (flags & 0x00000002) != 0;
    }
}
