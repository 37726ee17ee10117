/*
 * Draws one full-width menu row holding an optional image and a text label, with a highlighted box
 * when checked and a grey separator line underneath. The constructor sets the static row height
 * from the screen and then sizes the row through initSize, so each new Button resets that height
 * for every row. paint redraws at the stored bounds, while setLocation, setSize, setChecked and
 * setText change what the next paint shows; index and owner are only stored for callers to read
 * back.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Button extends Widget {
    private Image   image       = null;
    protected Font          font    = FontDrawing.proportionalFontSmall;
    protected int           fontHeight = font.getHeight();
    private ScreenCallback owner;
    private int index;

    private String text = null;
    private boolean checked =false;

    /**
     * Shared by every instance and rewritten by each constructor; for example, 270 pixels left
     * after both bars gives 270*2/9 = 60.
     */
    public static int itemHeight = 0;

    private static int imagePadding = 15;
    public static int padding = 3;

    

     public Button(Image image, int index, ScreenCallback owner, String text) {
        // Leaving image null selects the centred-text layout in drawItem.
        if(image != null) this.image = image;
        this.text = text;

        this.owner = owner;
        this.index = index;

        itemHeight = (super.screen.getHeight() - MenuScreen.barHeight - MenuScreen.topBarHeight)*2/9;

        initSize();
    }

    public void paint(Graphics g) {
            drawItem(bounds.x, bounds.y, g);
    }

    // Fills a box and draws a two-tone border around it.
    public static void drawBox(int x, int y, int width, int height, int outer, int inner, int fill, Graphics g) {
        // The fill is inset two pixels on each side, so a 10-wide box fills 6 columns; the inner
        // ring sits one pixel in and the outer ring on the edge, and both rings leave their corner
        // pixels blank.
        g.setColor(fill);
        g.fillRect(x+2, y+2, width-4, height-4);

        g.setColor(inner);
        g.drawLine(x+1, y+1, x+width-2, y+1);
        g.drawLine(x+1, y+height-2, x+width-2, y+height-2);
        g.drawLine(x+1, y+1, x+1, y+height-2);
        g.drawLine(x+width-2, y+1, x+width-2, y+height-2);

        g.setColor(outer);
        g.drawLine(x+1, y, x+width-2, y);
        g.drawLine(x+1, y+height-1, x+width-2, y+height-1);
        g.drawLine(x, y+1, x, y+height-2);
        g.drawLine(x+width-1, y+1, x+width-1, y+height-2);
    }

    public void drawItem(int x, int y, Graphics g) {
        int imgX = 0;
        int imgY = 0;

        if(image != null) {
            // The image x is a fixed offset from the left edge and does not add x; only its
            // vertical position is centred within the row height.
            imgX = imagePadding;
            imgY = y + (itemHeight-image.getHeight())/2;
        }

        g.setFont(font);

        bounds.x = x;
        bounds.y = y;

        if(checked) {

            drawBox(x+padding, y+1,bounds.width - 2*padding, bounds.height - padding, 0xE5C557, 0xFDE489, 0xFDDE6F, g);
            g.setColor(0x588396);

            if(image != null) {

                g.drawImage(image, imgX, imgY, Graphics.LEFT | Graphics.TOP);
                g.drawString(text,2*imagePadding + image.getWidth(), y + (itemHeight - font.getHeight())/2, Graphics.LEFT | Graphics.TOP);
            } else {
                
                // Centred inside the highlight box, whose width is the row width less padding on
                // both sides, then raised 4 pixels above the box's middle.
                g.drawString(text,x + padding + (bounds.width - 2*padding)/2, y + (bounds.height - padding)/2 - 4, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            g.setColor(0x588396);
            if(image != null) {
                g.drawImage(image, imgX, imgY, Graphics.LEFT | Graphics.TOP);
                g.drawString(text,2*imagePadding + image.getWidth(), y + (itemHeight - font.getHeight())/2, Graphics.LEFT | Graphics.TOP);
            } else {

                g.drawString(text,super.screen.getWidth()/2, y + (itemHeight - font.getHeight())/2, Graphics.HCENTER | Graphics.TOP);
            }
        }
        g.setColor(0xC4C4C4);
        // The separator sits 2 pixels below the row's bottom edge less padding.
        g.drawLine(x + padding + 2, y-padding+bounds.height + 2, bounds.width - 2*padding, y-padding + bounds.height + 2);
    }


    public void setLocation(int x, int y) {
        bounds.x = x;
        // Shifts the row down by padding, leaving a gap above each box.
        bounds.y = y + padding;
    }

    protected void initSize() {
        bounds.height = itemHeight;
        bounds.width = super.screen.getWidth();
    }

    public void setSize(int width, int height) {
        bounds.width = width;
        bounds.height = height;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIndex() {
        return index;
    }

    public ScreenCallback getOwner() {
        return owner;
    }
}
