/*
 * Shows a centred notice that the phone does not support this feature, under the shared tab bar.
 * Only tab switching reacts to input: the left and right keys, and taps on the first two thirds of
 * the top bar, move to the QQ or friend-list screens. The back key and the right soft-key area do
 * nothing. A key release acts only after its press, and a pointer release only after a press.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class UnsupportedPhoneScreen extends MenuScreen
{
    private PopupPanel         popup           = new PopupPanel();
    private final int          anchorFlags     = 20;
    private Vector             messageLines;
    private boolean            keyPressed      = false;
    private boolean            pointerPressed  = false;

    public UnsupportedPhoneScreen()
    {
        // Wrapped once here; paintContent reads each line as a char[].
        messageLines = GraphicsUtil.wrapText("对不起，您的手机暂不支持此功能", font, screen.getWidth() - 40 - UiMetrics.paddingSmall);
    }

    protected void paintContent(Graphics g)
    {
        g.setColor(16119800);
        g.fillRect(0, 0, width, height);
        g.setFont(font);
        g.setColor(0);
        char[] line = null;
        for(int i = 0; i < messageLines.size(); i++)
        {
            line = (char[])messageLines.elementAt(i);
            // Anchor 17 is TOP | HCENTER, so each line is centred on width / 2; the block starts
            // one third of the way down the screen and lines are one font height apart.
            FontDrawing.drawChars(line, 0, line.length, width / 2, screen.getHeight() / 3 + 3 + i * font.getHeight(), 17, g);
        }
        // Tabs are drawn after the message so they stay on top.
        setMode(5);
	    drawTabs(g);
    }

    public boolean handleEvent(InputEvent event)
    {
        int eventType = event.getEventType();
        int keyCode = event.wParam;
        int gameAction = this.screen.getGameAction(keyCode);
        // There is no drag case, so pointerPressed stays armed from the press until the release.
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
        if(!DeviceProfile.isSamsungModel && !keyPressed)
        {
            return;
        }
        // An open popup takes every key first.
        if(popup.isVisible())
        {
            popup.handleKey(keyCode);
        } 
        else if(screen.isBackKey(keyCode))
        {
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
        keyPressed = false;
    }

    protected boolean onPointerReleased(int x, int y)
    {
        pointerPressed = true;
        return false;
    }

    protected boolean onPointerPressed(int x, int y)
    {
        // Any release that follows a press counts as a tap.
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
        pointerPressed = false;
        return false;
    }
}
