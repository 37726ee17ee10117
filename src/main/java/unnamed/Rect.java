package unnamed;

/**
 * A rectangle: top-left corner and size. Also serves as the holder of a saved clip.
 */
public class Rect {
    public int x, y, width, height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    /**
     * Copies r's four values, so later changes to r do not affect this rectangle.
     */
    public Rect(Rect r) {
        set(r.x, r.y, r.width, r.height);
    }

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Edges are inclusive on the left and top, exclusive on the right and bottom.
     */
    public boolean contains(int px, int py) {
        // E.g. Rect(0, 0, 10, 5) contains (9, 4) but not (10, 4); a zero or negative width or
        // height contains nothing.
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Rect)) {
            return false;
        }
        Rect r = (Rect) o;
        return r.x == x && r.y == y && r.width == width && r.height == height;
    }
}
