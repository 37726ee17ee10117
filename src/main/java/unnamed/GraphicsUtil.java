/*
 * Static drawing helpers for MIDP Graphics: word wrapping by font width, clipped drawing of an
 * image region at an anchor, clip save and restore, and nine-patch frames built from tilePatch,
 * which repeats one piece over an area, and drawTilePiece, which draws a single piece of a patch
 * image split into three columns. Each drawing helper narrows the clip with clipRect, draws, and
 * puts back the clip it found. A CRC-32 lookup table is built when the class loads.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtil {
    
    /**
     * Reflected CRC-32 table for polynomial 0xEDB88320: entry n is byte value n after eight
     * shift-and-xor steps.
     */
    static int[] crcTable = new int[256];
    static {
	for (int n = 0; n < 256; n++) {
	    int c = n;
	    for (int k = 0; k < 8; k++) {
		if ((c & 1) != 0) {
		    c = 0xedb88320 ^ (c >>> 1);
		} else {
		    c = c >>> 1;
		}
	    }
	    crcTable[n] = c;
	}
    };

    /**
     * Cache only one instance. 
     */
    private static Rect clipCache = new Rect();
    
    private static Calendar calendar = Calendar.getInstance();
    
    private GraphicsUtil() {
    }

    /**
     * Returns a Vector of char[] lines, ended at each '\n', which is dropped, or before the
     * character that would pass wrapWidth; a trailing '\n' adds no empty line and empty text gives
     * an empty Vector.
     */
    public static Vector wrapText(String txt, Font f, int wrapWidth) {
	Vector resLines = new Vector(5);

	int textLen = 0;
	int charCnt = 0;
	int idx = 0;
	int clipIdx = 0;
	char[] chars;
	int lineWidth = 0;
	char c;

	chars = txt.toCharArray();
	textLen = chars.length;

	for (idx = 0; idx < textLen; idx++) {
	    charCnt = idx;
	    if (chars[idx] == '\n') {
		lineWidth = 0;
                char[] line = new char[charCnt - clipIdx];
                System.arraycopy(chars, clipIdx, line, 0, charCnt - clipIdx);
                resLines.addElement(line);
		clipIdx = idx + 1;
		continue;
	    }
	    c = chars[idx];
	    // move the break back to the start of the word that does not fit
	    if (lineWidth + f.charWidth(c) > wrapWidth && c > 0x20 && c < 0x7F) {
		// Searches back for the last space, control or non-ASCII character after the line start
		// and breaks just after it, leaving the space on this line; a word running from the line
		// start has none and is cut where it overflows.
		for (int tmp = idx - 1; tmp > clipIdx; tmp--) {
		    if (chars[tmp] <= 0x20 || chars[tmp] >= 0x7F) {
			idx = tmp + 1;
			break;
		    }
		}
	    }
	    // check text width; a line takes at least one char, even one wider than wrapWidth
	    if (lineWidth + f.charWidth(c) > wrapWidth && idx > clipIdx) {
		lineWidth = 0;
                char[] line = new char[idx - clipIdx];
                System.arraycopy(chars, clipIdx, line, 0, idx - clipIdx);
                resLines.addElement(line);
		clipIdx = idx;
		// Stepping idx back makes the loop revisit the overflowing character as the first of the
		// new line with width 0.
		idx--;
	    } else if (idx == textLen - 1) {
                // The last character fit, so everything from clipIdx through it is the final line.
                char[] line = new char[charCnt + 1 - clipIdx];
                System.arraycopy(chars, clipIdx, line, 0, charCnt + 1 - clipIdx);
                resLines.addElement(line);
		break;
	    } else {
		lineWidth += f.charWidth(c);
	    }
	}

	return resLines;
    };

    /**
     * Draws the w by h region of img starting at (xOff, yOff), placed at (x, y) by ref; values
     * other than TOP|RIGHT, TOP|HCENTER and VCENTER|HCENTER act as TOP|LEFT. Example:
     * VCENTER|HCENTER at (100, 50) with w 40, h 20 clips to (80, 40, 40, 20) and draws the image
     * at (80 - xOff, 40 - yOff).
     */
    public static void drawImageAnchored(Image img, int x, int y, int xOff, int yOff, int w, int h, int ref, Graphics graphics) {
        int deltaW = 0;
        int deltaH = 0;
        
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        
        switch (ref) {
        case Graphics.TOP | Graphics.RIGHT:
            deltaW = w;
            deltaH = 0;
            
            graphics.clipRect(x - deltaW, y + deltaH, w, h);
            break;
            
        case Graphics.TOP | Graphics.HCENTER:
            deltaW = w / 2;
            deltaH = 0;
            
            graphics.clipRect(x - deltaW, y + deltaH, w, h);
            break;
            
        case Graphics.VCENTER | Graphics.HCENTER:
            deltaW = w / 2;
            deltaH = h / 2;
            
            graphics.clipRect(x - deltaW, y - deltaH, w, h);   
            break;
            
        default:
            graphics.clipRect(x, y, w, h);
            break;
        }
    
        graphics.drawImage(img, x - xOff - deltaW, y - yOff - deltaH, Graphics.TOP | Graphics.LEFT);
        // clipRect only intersects the clip, so the original must be put back for later drawing.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Copy graphics clip.
     * 
     * @param graphics
     */
    public static Rect saveClip(Graphics graphics) {
        // Every call refills and returns the same Rect, so a second save overwrites the first;
        // restore before saving again.
        clipCache.set(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        return clipCache;
    }
    
    /**
     * Restore graphics clip.
     * 
     * @param rect
     * @param graphics
     */
    public static void restoreClip(Rect rect, Graphics graphics) {
        graphics.setClip(rect.x, rect.y, rect.width, rect.height);        
    }
    
    /**
     * Round corner rectangle drawing but in Nine-Patch method
     * 
     * @param g
     * @param patch
     * @param xpos
     * @param ypos
     * @param width
     * @param height
     * @param bgMode:
     *            1 - has line only; 3 - has whole rect background
     */
    public static void drawNinePatch(Graphics g, Image patch, int xpos,
            int ypos, int width, int height, int bgMode) {
        if (patch == null) {
            return;
        }
        // Mode 3 reads patch as a 3x3 grid numbered 0 to 8 row by row: piece 4 fills the interior,
        // 1, 7, 3 and 5 tile the edges, and corners go on last. A 30x30 patch in a 100x50 box
        // gives 10x10 pieces and an 80x30 interior.
        if (bgMode == 3) {
            tilePatch(g, patch, xpos + patch.getWidth() / 3, ypos
                    + patch.getHeight() / 3, width - (2 * patch.getWidth() / 3),
                    height - (2 * patch.getHeight() / 3), 4, 3);
            tilePatch(g, patch, xpos + patch.getWidth() / 3, ypos + 0, width
                    - (2 * patch.getWidth() / 3), patch.getHeight() / 3, 1, 3);
            tilePatch(g, patch, xpos + patch.getWidth() / 3, ypos + height
                    - (patch.getHeight() / 3), width
                    - (2 * patch.getWidth() / 3), patch.getHeight() / 3, 7, 3);
            tilePatch(g, patch, xpos + 0, ypos + patch.getHeight() / 3, patch
                    .getWidth()
                    / 3, height - (2 * patch.getHeight() / 3), 3, 3);
            tilePatch(g, patch, xpos + width - (patch.getWidth() / 3), ypos
                    + patch.getHeight() / 3, patch.getWidth() / 3, height
                    - (2 * patch.getHeight() / 3), 5, 3);
            drawTilePiece(g, patch, xpos + 0, ypos + 0, 0, 3);
            drawTilePiece(g, patch, xpos + width - (patch.getWidth() / 3), ypos
                    + 0, 2, 3);
            drawTilePiece(g, patch, xpos + 0, ypos + height
                    - (patch.getHeight() / 3), 6, 3);
            drawTilePiece(g, patch, xpos + width - (patch.getWidth() / 3), ypos
                    + height - (patch.getHeight() / 3), 8, 3);
        } else if (bgMode == 1) {
            // Mode 1 reads patch as one row of three pieces at full image height, tiling the
            // middle and capping both ends, so height is unused; other modes draw nothing.
            tilePatch(g, patch, xpos + patch.getWidth() / 3, ypos, width - (2 * patch
                            .getWidth() / 3), patch.getHeight(), 1, 1);
            tilePatch(g, patch, xpos + 0, ypos, patch.getWidth() / 3, patch
                    .getHeight(), 0, 1);
            tilePatch(g, patch, xpos + (width - (patch.getWidth() / 3)), ypos,
                    patch.getWidth() / 3, patch.getHeight(), 2, 1);
        }
    }

    /**
     * Tile drawing
     * 
     * @param g
     * @param pattern
     * @param xpos
     * @param ypos
     * @param width
     * @param height
     * @param idx
     */
    public static void tilePatch(Graphics g, Image pattern, int xpos, int ypos,
            int width, int height, int idx, int rows) {
        if (null == pattern) {
            return;
        }
        int oriClipX, oriClipY, oriClipW, oriClipH;
        oriClipX = g.getClipX();
        oriClipY = g.getClipY();
        oriClipW = g.getClipWidth();
        oriClipH = g.getClipHeight();
        // An image narrower than 3 or shorter than rows pixels gives a zero piece size and
        // division by zero below.
        int pieceW = pattern.getWidth() / 3;
        int pieceH = pattern.getHeight() / rows;
        g.clipRect(xpos, ypos, width, height);
        // Ceiling division draws a partial last row or column, cut by the clip: width 25 with
        // 10-pixel pieces gives 3 columns.
        for (int i = 0; i < (height + pieceH - 1) / pieceH; i++) {
            for (int j = 0; j < (width + pieceW - 1) / pieceW; j++) {
                drawTilePiece(g, pattern, xpos + j * pieceW, ypos + i * pieceH,
                        idx, rows);
            }
        }
        g.setClip(oriClipX, oriClipY, oriClipW, oriClipH);
    }

    /**
     * Draw part of Image
     * 
     * @param g
     * @param image
     * @param xpos
     * @param ypos
     * @param idx
     */
    public static void drawTilePiece(Graphics g, Image image, int xpos,
            int ypos, int idx, int rows) {
        if (image == null || idx < 0) {
            return;
        }
        int pieceW = image.getWidth() / 3;
        int pieceH = image.getHeight() / rows;

        if (image == null) {
            return;
        }

        // idx is numbered row-major in the 3x3 grid, e.g. idx 5 is column 2, row 1; with rows 1
        // the row is always 0.
        int offX = (idx % 3) * pieceW;
        int offY = ((rows == 3) ? (idx / 3) * pieceH : 0);

        // The whole image is drawn shifted so the chosen piece lands at (xpos, ypos); the
        // one-piece clip hides the rest.
        int dOffX = xpos - offX, dOffY = ypos - offY;

        int oriClipX, oriClipY, oriClipW, oriClipH;
        oriClipX = g.getClipX();
        oriClipY = g.getClipY();
        oriClipW = g.getClipWidth();
        oriClipH = g.getClipHeight();
        g.clipRect(xpos, ypos, pieceW, pieceH);
        g.drawImage(image, dOffX, dOffY, Graphics.TOP | Graphics.LEFT);
        g.setClip(oriClipX, oriClipY, oriClipW, oriClipH);
    }

}
