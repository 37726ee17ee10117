/*
 * Shows a scrollable guide to three ways of managing online contact data, with an enter button
 * that shows a confirmation popup, opens a web address built from the session key and then exits
 * the app. The constructor wraps the text, loads two icons and derives pageHeight and the scroll
 * thumb size. paintContent lays every item out from those values minus scrollOffset. Events arrive
 * through handleEvent: the up and down keys and drags change scrollOffset and recompute
 * scrollThumbY, tab areas and arrow keys switch screens, and the button reaches onSelectMode
 * through its owner, which shows the popup.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PcQqGuideScreen extends MenuScreen implements ScreenCallback
{
    private PopupPanel          popup           = new PopupPanel();
    /**
     * Request code allocated once, when the class loads; onItemChanged compares the popup's
     * request code with it.
     */
    private static final int    confirmId       = PopupPanel.allocateId();
    private Button              enterButton;
    /**
     * Gap between the end of the top text and the enter button: two line heights less 5 pixels.
     */
    private int                 footerOffset    = font.getHeight() * 2 - 5;
    private int                 leftMargin      = 0;
    private Vector              topLines;
    private Vector              bottomLines;
    /**
     * Graphics.TOP | Graphics.LEFT (16 + 4), so text and images are placed by their top-left
     * corner.
     */
    private final int           anchorFlags     = 20;
    private int                 topLinesMaxWidth;
    private int                 bottomLinesMaxWidth;
    private Image               pcIcon;
    private Image               qqIcon;
    /**
     * Estimated height of the whole content; compared with bodyHeight to decide whether to draw a
     * scroll bar and to bound scrolling.
     */
    private int                 pageHeight  = 0;
    private int                 scrollThumbHeight = 0;
    /**
     * Top of the scroll thumb; starts at the top bar edge, which matches scrollOffset 0.
     */
    private int                 scrollThumbY    = MenuScreen.topBarHeight;
    /**
     * Pixels the content is shifted up; every y drawn in paintContent subtracts it.
     */
    private int                 scrollOffset    = 0;
    /**
     * One key press scrolls one text line plus 3 pixels.
     */
    private int                 scrollStep      = font.getHeight()+3;
    /**
     * Set on key press and cleared after the release is handled, so a release with no press before
     * it is ignored.
     */
    private boolean             keyPressed      = false;
    /**
     * Armed by a pointer press and cleared by a drag, so only a press and release without movement
     * counts as a tap.
     */
    private boolean             pointerPressed  = false;
    private int                 dragStartY      = 0;
    /**
     * Offset where the last drag left the content; the next press copies it into dragStartOffset.
     */
    private int                 lastScrollOffset = 0;
    private int                 dragStartOffset = 0;

    public PcQqGuideScreen()
    {
        // Wrap width is the screen width less 40 and the small padding; each element of the
        // returned Vector is read as a char[] line.
        topLines = GraphicsUtil.wrapText("可通过以下三条途径管理网络资料", font, screen.getWidth() - 40 - UiMetrics.paddingSmall);
        pcIcon = AppUtil.loadImage("/pc.png");
        qqIcon = AppUtil.loadImage("/qq.png");
        enterButton = new Button(null, 2, this, "马上进入");
        enterButton.setChecked(true);
        // Starting position only; paintContent moves the button by scrollOffset on every repaint.
        enterButton.setLocation(leftMargin, MenuScreen.topBarHeight + topLines.size() * font.getHeight() + footerOffset);
        enterButton.setSize(screen.getWidth() - leftMargin - 5, font.getHeight() * 2);
        bottomLines = GraphicsUtil.wrapText("登录PC QQ—>进入应用盒子—>通讯录", font, screen.getWidth() - 40 - UiMetrics.paddingSmall);
        int i = 0;
        // The widest line of each block is used to centre the block as a whole, while its lines
        // keep a shared left edge.
        for(i = 0; i < bottomLines.size(); i++)
        {
            char[] line = (char[])bottomLines.elementAt(i);
            String text = new String(line);
            int width = font.stringWidth(text);
            if(width > bottomLinesMaxWidth)
            {
                bottomLinesMaxWidth = width;
            }
        }
        for(i = 0; i < topLines.size(); i++)
        {
            char[] line = (char[])topLines.elementAt(i);
            String text = new String(line);
            int width = font.stringWidth(text);
            if(width > topLinesMaxWidth)
            {
                topLinesMaxWidth = width;
            }
        }
        // Each line counts as font height plus 4, and 5 extra lines are added to the two wrapped
        // blocks. For example, 2 top lines, 1 bottom line and a 16-pixel font give 8 * 20 = 160,
        // plus the button and both icon heights.
        this.pageHeight = (topLines.size() + 5 + bottomLines.size()) * (font.getHeight() + 4) + enterButton.getHeight() + pcIcon.getHeight() + qqIcon.getHeight();
        // Thumb length is bodyHeight scaled by the visible share of the page: with bodyHeight 200
        // and pageHeight 400 it is 200 * 200 / 400 = 100.
        this.scrollThumbHeight = this.bodyHeight * bodyHeight / this.pageHeight;
    }

    protected void paintContent(Graphics g)
    {
        g.setColor(16119800);
        g.fillRect(0, 0, width, height);
        g.setFont(font);
        g.setColor(12242904);
        // y is the top of the second section, below the button plus 10 pixels; later items are
        // placed relative to it, so it already includes the scroll shift.
        int y = MenuScreen.topBarHeight + topLines.size() * font.getHeight() + footerOffset + enterButton.getHeight() + 10 - scrollOffset;
        // Three separators: under the top text, above section two and above section three.
        g.drawLine(4, MenuScreen.topBarHeight + topLines.size() * font.getHeight() + 5 - scrollOffset, screen.getWidth() - 8, MenuScreen.topBarHeight + topLines.size() * font.getHeight() + 5 - scrollOffset);
        g.drawLine(4, y - 3, screen.getWidth() - 8, y - 3);
        g.drawLine(4, y + 2 * font.getHeight() + pcIcon.getHeight() + 3, screen.getWidth() - 8, y + 2 * font.getHeight() + pcIcon.getHeight() + 3);
        g.setColor(5800854);
        char[] line = null;
        for(int i = 0; i < topLines.size(); i++)
        {
            line = (char[])topLines.elementAt(i);
            // The x value centres the widest line, so every line shares the left edge (width -
            // topLinesMaxWidth) / 2.
            FontDrawing.drawChars(line, 0, line.length, (width - topLinesMaxWidth) / 2, MenuScreen.topBarHeight + 3 + i * font.getHeight() - scrollOffset, this.anchorFlags, g);
        }
        // Moved on each paint so the button's bounds track the scrolled position that pointer hit
        // tests use.
        enterButton.setLocation(leftMargin, MenuScreen.topBarHeight + topLines.size() * font.getHeight() + footerOffset - scrollOffset);
        enterButton.paint(g);
        g.setColor(5800854);
        g.drawString("方式一: Wap快速管理", leftMargin + 10, MenuScreen.topBarHeight + topLines.size() * font.getHeight() + 10 - scrollOffset, anchorFlags);
        g.drawString("方式二: PC全能管理", leftMargin + 10, y, anchorFlags);
        g.setColor(6006490);
        // The link text is indented by one font height and underlined by the next line, drawn 4
        // pixels above the row's bottom.
        g.drawString("ic.qq.com", leftMargin + 10 + font.getHeight(), y + font.getHeight(), anchorFlags);
        g.drawLine(leftMargin + 10 + font.getHeight(), y + 2 * font.getHeight() - 4, leftMargin + 10 + font.stringWidth("ic.qq.com") + font.getHeight(), y + 2 * font.getHeight() - 4);
        g.drawImage(pcIcon, leftMargin + 10, y + 2 * font.getHeight(), anchorFlags);
        g.setColor(5800854);
        g.drawString("方式三: PC QQ 简易管理", leftMargin + 10, y + 2 * font.getHeight() + pcIcon.getHeight() + 5, anchorFlags);
        for(int i = 0; i < bottomLines.size(); i++)
        {
            line = (char[])bottomLines.elementAt(i);
            FontDrawing.drawChars(line, 0, line.length, (width - bottomLinesMaxWidth) / 2, y + 3 * font.getHeight() + pcIcon.getHeight() + 5 + 3 + i * font.getHeight(), anchorFlags, g);
        }
        g.drawImage(qqIcon, leftMargin + 10, y + 3 * font.getHeight() + pcIcon.getHeight() + 5 + 3 + bottomLines.size() * font.getHeight(), anchorFlags);
        // The bar is drawn only when the content is taller than the visible body.
        if(this.pageHeight > this.bodyHeight)
        {
            this.drawScrollBar(this.scrollThumbY, this.scrollThumbHeight, g);
        }
        // The popup is painted after the content so it covers it, and its own button labels
        // replace the soft keys.
        if(popup.isVisible())
        {
            popup.paint(height - MenuScreen.barHeight, g);
            drawSoftKeys(popup.getLeftButtonText(), popup.getRightButtonText(), g);
        }
        else
        {
            drawSoftKeys(null, "返回", g);
        }
        // Tabs are drawn last so they cover any content scrolled under the top bar.
        setMode(5);
        drawTabs(g);
    }

    public boolean handleEvent(InputEvent event)
    {
        int eventType = event.getEventType();
        int keyCode = event.wParam;
        int gameAction = this.screen.getGameAction(keyCode);
        // The press event goes to onPointerReleased, which arms a tap or a drag start, and the
        // release event goes to onPointerPressed, which acts on the tap.
        switch(eventType)
        {
        case InputEvent.KEY_PRESSED:
            onKeyDown(keyCode, gameAction);
            break;

        case InputEvent.KEY_RELEASED:
            handleKey(keyCode, gameAction);
            break;

        case InputEvent.POINTER_PRESSED:
            onPointerReleased(event.wParam, event.lParam);
            break;

        case InputEvent.POINTER_DRAGGED:
            onPointerDragged(event.wParam, event.lParam);
            break;

        case InputEvent.POINTER_RELEASED:
            onPointerPressed(event.wParam, event.lParam);
        }

        return false;
    }

    public void onKeyDown(int keyCode, int gameAction)
    {
        keyPressed = true;
    }

    private void handleKey(int keyCode, int gameAction)
    {
        // Except on devices flagged as Samsung models, a release acts only after a press has been
        // seen.
        if(!DeviceProfile.isSamsungModel && !keyPressed)
        {
            return;
        }
        // While the popup is open it takes every key, so scrolling and navigation wait.
        if(popup.isVisible())
        {
            popup.handleKey(keyCode);
        }
        else if(screen.isBackKey(keyCode))
        {
            this.screen.setScreen(AppController.getInstance().getSyncHome(), true);
        } 
        else if(gameAction == Canvas.UP)
        {
            //Up
            if(this.scrollOffset  > 0)
            {
                // Steps up only while the offset is above 0; with a 20-pixel step, one press from
                // 20 gives 0.
                this.scrollOffset -= this.scrollStep;
            }
        } 
        else if(gameAction == Canvas.DOWN)
        {
            //Down
            if(this.scrollOffset < this.pageHeight - this.bodyHeight)
            {
                // Steps down only while content is left below the visible body.
                this.scrollOffset += this.scrollStep;
            }
        }
        else if(gameAction == Canvas.LEFT)
        {
            //Left, QQ tab
            if(!AppController.loggedIn && FriendListScreen.qTabState != 0 && ProfileCardScreen.state != 1)
            {
                this.screen.setScreen(AppController.getInstance().getQqEnableScreen(), false);
            } 
            else
            {
                RmsStorage.addCountAndTime("switchQTab", 1, System.currentTimeMillis());
                this.screen.setScreen(AppController.getInstance().getChatManager(), true);
            }
        } 
        else if(gameAction == Canvas.RIGHT)
        {
            //Right
            this.screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
        }
        else if(gameAction == Canvas.FIRE)
        {
            this.fireButton(enterButton);
        }
        // Maps scrollOffset onto the thumb's track: with bodyHeight 200, pageHeight 400 and a
        // thumb of 100, offset 100 places the thumb 100 * 100 / 200 = 50 pixels below the top bar.
        this.scrollThumbY = MenuScreen.topBarHeight + this.scrollOffset * (this.bodyHeight - this.scrollThumbHeight) / (this.pageHeight - this.bodyHeight);
        keyPressed = false;
    }

    /**
     * Goes through the button's owner, passing the button's index to onSelectMode; enterButton was
     * built with 2, the value onSelectMode acts on.
     */
    private void fireButton(Button button)
    {
        ScreenCallback owner = button.getOwner();
        if(owner != null)
        {
            owner.onSelectMode(button.getIndex());
        }
    }

    /**
     * Handles the pointer-down event. A press on the button only highlights it. Elsewhere the
     * press records where a drag starts, clamped between the top bar and the bottom bar, and the
     * offset the drag starts from.
     */
    protected boolean onPointerReleased(int x, int y)
    {
        pointerPressed = true;
        if(popup.isVisible())
        {
            return true;
        } 
        if(enterButton.getBounds().contains(x, y))
        {
            enterButton.setChecked(true);
        } 
        else
        {
            dragStartY = y;
            this.dragStartOffset = lastScrollOffset;
            if(y <= MenuScreen.topBarHeight)
            {
                dragStartY = MenuScreen.topBarHeight;
            } 
            else if(y >= this.height - MenuScreen.barHeight)
            {
                dragStartY = this.height - MenuScreen.barHeight;
            }
        }
        return false;
    }

    /**
     * Content follows the finger: offset = start offset minus finger movement, so moving from y
     * 150 to 100 with start offset 0 gives 50. The result is clamped to 0 and to 3 pixels past the
     * last full page. Moves outside the body return true and leave the offset unchanged.
     */
    protected boolean onPointerDragged(int x, int y)
    {
        pointerPressed = false;
        if(y > MenuScreen.topBarHeight && y < this.height - MenuScreen.barHeight)
        {
            if(this.pageHeight > this.bodyHeight)
            {
                this.scrollOffset = ( - (y - this.dragStartY) + this.dragStartOffset);
                if(this.scrollOffset > this.pageHeight - this.bodyHeight + 3)
                {
                    this.scrollOffset = this.pageHeight - this.bodyHeight + 3;
                }
                else if(this.scrollOffset < 0)
                {
                    this.scrollOffset = 0;
                }
                // Keeps the new offset so that the next drag continues from it.
                if(this.lastScrollOffset != this.scrollOffset)
                {
                    this.lastScrollOffset = this.scrollOffset;
                } 
                this.scrollThumbY = MenuScreen.topBarHeight + this.scrollOffset * (this.bodyHeight - this.scrollThumbHeight) / (this.pageHeight - this.bodyHeight);
            }
            return false;
        } 
        else
        {
            return true;
        }
    }

    /**
     * Handles pointer-up and acts only on a tap. With the popup open, taps on the left and right
     * soft-key areas are passed on as the first confirm or cancel key code.
     */
    protected boolean onPointerPressed(int x, int y)
    {
        if(!pointerPressed)
        {
            return true;
        }
        if(popup.isVisible())
        {
            if(isInLeftArea(x, y))
            {
                popup.handleKey(MainCanvas.confirmKeyCodes[0]);
            } 
            else if(isInRightArea(x, y))
            {
                popup.handleKey(MainCanvas.cancelKeyCodes[0]);
            }
        } 
        else if(isInRightArea(x, y))
        {
            this.screen.setScreen(AppController.getInstance().getSyncHome(), true);
        } 
        else if(this.isInside(x, y, 0, 0, width / 3, MenuScreen.topBarHeight))
        {
            this.screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
        } 
        else if(this.isInside(x, y, width / 3, 0, width / 3, MenuScreen.topBarHeight))
        {
            if(!AppController.loggedIn && FriendListScreen.qTabState != 0 && ProfileCardScreen.state != 1)
            {
                this.screen.setScreen(AppController.getInstance().getQqEnableScreen(), false);
            } 
            else
            {
                RmsStorage.addCountAndTime("switchQTab", 1, System.currentTimeMillis());
                this.screen.setScreen(AppController.getInstance().getChatManager(), true);
            }
        } 
        else if(enterButton.getBounds().contains(x, y))
        {
            fireButton(enterButton);
        }
        pointerPressed = false;
        return false;
    }

    /**
     * Popup callback that only clears the popup.
     */
    public void onSelect(Object data)
    {
        popup.clear();
    }

    /**
     * Runs only when the popup's request code is confirmId. Stats are reported at most once,
     * guarded by Flags.reportCount. The platform is then asked to open the buildQqUrl address, and
     * the app exits even if that request throws, since the exception is caught and printed.
     */
    public void onItemChanged(Object data, int index)
    {
        if(popup.getRequestCode() == PcQqGuideScreen.confirmId)
        {
            if(Flags.reportCount == 0)
            {
                AppController.getInstance().getEngine().getStatsManager().reportOnce();
                Flags.reportCount++;
            }
            try
            {
                this.screen.midlet.platformRequest(buildQqUrl());
            } 
            catch(ConnectionNotFoundException e)
            {
                e.printStackTrace();
            }
            AppController.getInstance().exit();
        }
    }

    /**
     * Appends the engine's session key to a fixed address prefix.
     */
    public String buildQqUrl()
    {
        String sessionKey = AppController.getInstance().engine.getSessionKey();
        return new StringBuffer().append("http://pt.3g.qq.com/i/h/").append(sessionKey).toString();
    }

    /**
     * Shows the exit confirmation popup with confirmId as its request code and this screen as the
     * callback receiver.
     */
    public void onSelectMode(int selectCmd)
    {
        if(selectCmd == 2)
        {
            popup.show("提示", "管理网络通讯录将退出软件,是否确认退出?", "确定", "取消", confirmId, this);
        }
    }
}
