/*
 * Static drawing helpers for LCDUI Graphics: a labelled check box, a rectangle with clipped
 * corners, a translucent overlay and a striped gradient, plus the colour blend the gradient uses.
 * Two static buffers are shared by all callers: savedClip holds the clip during a gradient, and
 * pixels holds a reusable block of translucent pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class UiDraw {

    /**
     * Only one gradient can use this at a time; a nested call would overwrite the clip saved by
     * the outer one.
     */
    private static final Rect savedClip = new Rect();

    private static int[] pixels = null;

    public static void drawCheckBox(boolean checked, boolean active, int x,
            int y, int w, String text, int fontHeight, Graphics g) {
        if (active) {
            Rect r = new Rect();
            r.x = x;
            r.y = y;
            r.width = w;
            // The highlight frame uses the standard field height and is drawn as three nested
            // outlines, the outermost 1 px outside the given area.
            r.height = StaticTextField.fieldHeight;

            // draw highlight
            g.setColor(0xfdac00);
            g.drawRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
            g.setColor(0xfdca00);
            g.drawRect(r.x, r.y, r.width, r.height);
            g.drawRect(r.x - 1, r.y - 1, r.width + 2, r.height + 2);
        }

        int boxX, boxY, boxSize, textY;
        boxX = x + 2;
        boxSize = 14;
        // The 14 px box is centred in the field height: a height of 30 puts it at y + 8.
        boxY = y + (StaticTextField.fieldHeight - boxSize) / 2;
        g.setColor(checked ? 0xffffff : 0xfce4ee);
        g.fillRect(boxX, boxY, boxSize, boxSize);
        g.setColor(0xc4c4c4);
        g.drawRect(boxX, boxY, boxSize - 1, boxSize - 1);
        g.setColor(0xb2b2e7);
        g.drawLine(boxX + 1, boxY + 1, boxX + 1, boxY + boxSize - 2);
        g.drawLine(boxX + 1, boxY + 1, boxX + boxSize - 2, boxY + 1);
        if (checked) {
            g.setColor(0x5c9200);
            // Three copies of the two tick strokes, each 1 px lower than the last, make the mark 3
            // px thick.
            g.drawLine(boxX + 3, boxY + 6, boxX + 5, boxY + 8);
            g.drawLine(boxX + 9, boxY + 4, boxX + 5, boxY + 8);
            g.drawLine(boxX + 3, boxY + 6 + 1, boxX + 5, boxY + 8 + 1);
            g.drawLine(boxX + 9, boxY + 4 + 1, boxX + 5, boxY + 8 + 1);
            g.drawLine(boxX + 3, boxY + 6 + 2, boxX + 5, boxY + 8 + 2);
            g.drawLine(boxX + 9, boxY + 4 + 2, boxX + 5, boxY + 8 + 2);
            g.setColor(0x5d5d5d);
        } else {
            g.setColor(0x5d5d5d);
        }
        textY = boxY + (boxSize - fontHeight) / 2;
        FontDrawing.drawString(text, boxX + boxSize + 8, textY, Graphics.LEFT
                | Graphics.TOP, g);
    }

    /**
     * The fill is inset 1 px and each edge line stops 1 px short, so the four corner pixels are
     * left untouched.
     */
    public static void drawBorderedRect(int x, int y, int w, int h,
            int borderColor, int bkColor, Graphics g) {
        g.setColor(bkColor);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        // outline
        g.setColor(borderColor);
        g.drawLine(x + 1, y, x + w - 2, y);
        g.drawLine(x + 1, y + h - 1, x + w - 2, y + h - 1);
        g.drawLine(x, y + 1, x, y + h - 2);
        g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);
    }

    public static void drawTranslucentRect(Graphics g, int x, int y, int w,
            int h) {
        if (pixels == null) {
            // Built once: 6400 black pixels with alpha 0x50. Since all pixels are equal, any w by
            // h block up to that count can be read from the buffer with scanlength w.
            pixels = new int[80 * 80];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0x50000000;
            }
        }
        if (w <= 0 || h <= 0) {
            return;
        }
        int pixelCount = w * h;
        if (pixelCount < pixels.length) {
            g.drawRGB(pixels, 0, w, x, y, w, h, true);
        } else {
            // Larger areas are drawn in bands the buffer can fill; w 240 and h 320 give 26-row
            // bands, with 12 full bands covering 312 rows and 8 rows left over.
            int pixelRows = pixels.length / w;
            int fullBands = h / pixelRows;
            int leftoverRows = h - fullBands * pixelRows;
            for (int i = 0; i < fullBands; i++) {
                g.drawRGB(pixels, 0, w, x, y + i * pixelRows, w, pixelRows,
                        true);
            }
            if (leftoverRows > 0) {
                g.drawRGB(pixels, 0, w, x, y + fullBands * pixelRows, w, leftoverRows,
                        true);
            }
        }
    }

    public static void drawGradientClipped(int x, int y, int width, int height,
            int from, int to, int step, boolean vertical, Graphics g) {
        savedClip.set(g.getClipX(), g.getClipY(), g.getClipWidth(), g
                .getClipHeight());
        // Clipping to the target keeps the last stripe, which may overshoot by up to step - 1,
        // from painting outside the area.
        g.setClip(x, y, width, height);
        if (vertical) {
            for (int i = 0; i < width; i += step) {
                g.setColor(blendColor(from, to, i, width));
                g.fillRect(x + i, y, step, height);
            }
        } else {
            for (int i = 0; i < height; i += step) {
                g.setColor(blendColor(from, to, i, height));
                g.fillRect(x, y + i, width, step);
            }
        }
        GraphicsUtil.restoreClip(savedClip, g);
    }

    public static int blendColor(int from, int to, int offset, int scale) {
        int a = (from >>> 24) & 0xff;
        int r = (from >>> 16) & 0xff;
        int g = (from >>> 8) & 0xff;
        int b = (from >>> 0) & 0xff;
        // Each channel moves linearly from from towards to by offset/scale, rounding down;
        // 0xFF000000 to 0xFFFFFFFF at offset 1 of scale 4 gives 0xFF3F3F3F.
        a = (((to >>> 24) & 0xff) * offset + a * (scale - offset)) / scale;
        r = (((to >>> 16) & 0xff) * offset + r * (scale - offset)) / scale;
        g = (((to >>> 8) & 0xff) * offset + g * (scale - offset)) / scale;
        b = (((to >>> 0) & 0xff) * offset + b * (scale - offset)) / scale;
        return (a << 24) & 0xff000000 | (r << 16) & 0xff0000 | (g << 8)
                & 0xff00 | (b << 0) & 0xff;
    }

}
