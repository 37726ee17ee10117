/*
 * Holds one input event: a type code and two int parameters. MainCanvas puts the key code or the x
 * coordinate in wParam, and the game action or the y coordinate in lParam. toString prints all
 * three values.
 */
package unnamed;

public class InputEvent {

    public static final int KEY_PRESSED = 0x00000101;
    public static final int KEY_RELEASED = 0x00000102;
    public static final int KEY_REPEATED = 0x00000103;
    public static final int POINTER_PRESSED = 0x00000104;
    public static final int POINTER_DRAGGED = 0x00000105;
    public static final int POINTER_RELEASED = 0x00000106;
    /**
     * The default of 0 matches none of the type constants above.
     */
    protected int eventType = 0x00000000;
    public int wParam = 0;
    public int lParam = 0;

    public InputEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return this.eventType;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{eType=").append(this.eventType);
        sb.append(", wParam=").append(this.wParam);
        sb.append(", lParam=").append(this.lParam);
        sb.append("}");
        return sb.toString();
    }
}
