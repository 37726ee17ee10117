/*
 * Asks for the contact-book password as one step of a sync. The prompt sits above a
 * StaticTextField that only shows the masked text. Typing happens in a native TextBox, opened by
 * FIRE or by tapping the field, and commandAction copies its string back. Confirming, by the OK
 * key or a left soft-key tap, passes the text to the engine, keeps it in lastPassword and moves to
 * the cache sync screen with a verifying status. Going back returns to the sync home and cancels
 * the engine.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class QqPasswordScreen extends MenuScreen implements CommandListener
{
    private StaticTextField          passwordInput;
    private TextBox             textBox;
    private Vector              promptLines     = new Vector();
    private PopupPanel          popup           = new PopupPanel();
    private String                    lastPassword       = null;
    private boolean           keyPressed      = false;
    private boolean           pointerPressed  = false;

    public QqPasswordScreen()
    {
        // Static colour setup, run before the field is created.
        StaticTextField.setColors(0xFDAC00, 0xFFFFFF, 0x3484C4, 0xFDCA00, 0xC4C4C4, 0xF0F0F0, 0xC4C4C4);
        this.promptLines = GraphicsUtil.wrapText("您设置了QQ通讯录密码,资料更安全!\n请输入通讯录密码:", this.font, this.screen.getWidth() - 30);
        // Empty starting text, at most 16 characters, masked display.
        this.passwordInput = new StaticTextField("", 16, StaticTextField.modePassword);
        this.passwordInput.setFont(this.font);
        // Placed under the prompt: each prompt line takes font height plus 3, then 3 more pixels
        // of gap.
        this.passwordInput.setPositionAndWidth(15, MenuScreen.topBarHeight + 15 + promptLines.size() * (this.font.getHeight() + 3) + 3, this.screen.getWidth() - 30);
    }

    /**
     * Popup callback: clears the popup and returns to the sync home.
     */
    public void onItemChanged(Object data, int index)
    {
        popup.clear();
        this.screen.setScreen(AppController.getInstance().getSyncHome(), false);
    }

    public void onSelect(Object select)
    {
    }

    public void onAction(Object action)
    {
    }

    public void onEvent(int msgId, Vector val)
    {
    }

    public void onFailure(int failId, String reason)
    {
    }

    protected void paintContent(Graphics g)
    {
        g.setColor(16119800);
        g.fillRect(0, 0, this.width, this.height);
        g.setFont(this.font);
        this.setMode(5);
        drawTabs(g);
        // While a popup is open, its soft-key labels are drawn after these fixed ones and replace
        // them.
        drawSoftKeys("确定", "返回", g);
        g.setColor(0x5D5D5D);
        char[] buffer = null;
        for(int i = 0; i < promptLines.size(); i++)
        {
            buffer = (char[])promptLines.elementAt(i);
            // Anchor 20 is TOP | LEFT; lines start 15 pixels in and are spaced font height plus 3
            // apart.
            FontDrawing.drawChars(buffer, 0, buffer.length, 15, MenuScreen.topBarHeight + 15 + i * (this.font.getHeight() + 3), 20, g);
        }
        passwordInput.paint(true, g);
        if(popup.isVisible())
        {
            popup.paint(this.height - MenuScreen.barHeight, g);
            drawSoftKeys(popup.getLeftButtonText(), popup.getRightButtonText(), g);
        }
    }

    public boolean handleEvent(InputEvent event)
    {
        int eventType = event.getEventType();
        int key = event.wParam;
        int gameKey = this.screen.getGameAction(key);
        switch(eventType)
        {
        case InputEvent.KEY_PRESSED:
            onKeyDown(key, gameKey);
            break;

        case InputEvent.KEY_RELEASED:
            handleKey(key, gameKey);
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

    public void onKeyDown(int keyCode, int gameCode)
    {
        keyPressed = true;
    }

    private void handleKey(int keyCode, int gameCode)
    {
        // A release counts only after its press, except on devices flagged as Samsung models.
        if(!DeviceProfile.isSamsungModel && !keyPressed)
        {
            return;
        }
        if(popup.isVisible())
        {
            popup.handleKey(keyCode);
        } 
        else if(this.screen.isOkKey(keyCode))
        {
            String password = "";
            // textBox stays null until the native box has been opened once, so before that an
            // empty password is sent.
            if(textBox != null)
            {
                password = this.passwordInput.getText();
                // The field is cleared after reading, so a later visit to this screen starts
                // empty.
                passwordInput.setText("");
            }
            AppController.getInstance().engine.setPassword(password);
            lastPassword = password;
            this.screen.setScreen(AppController.getInstance().getCacheSyncScreen(), false);
            AppController.getInstance().getCacheSyncScreen().setStatusText("正在校验...");
        } 
        else if(this.screen.isBackKey(keyCode))
        {
            this.screen.setScreen(AppController.getInstance().getSyncHome(), false);
            // Backing out also calls cancel on the engine.
            AppController.getInstance().engine.cancel();
        } 
        else if(gameCode == Canvas.LEFT)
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
        else if(gameCode == Canvas.RIGHT)
        {
            //Right
            this.screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
        } 
        else if(gameCode == Canvas.FIRE)
        {
            this.showPasswordBox();
        }
        keyPressed = false;
    }

    /**
     * Pointer-down handler, called for POINTER_PRESSED; it only arms a tap, which a drag disarms.
     */
    protected boolean onPointerReleased(int x, int y)
    {
        pointerPressed = true;
        return false;
    }

    protected boolean onPointerDragged(int x, int y)
    {
        pointerPressed = false;
        return false;
    }

    /**
     * Pointer-up handler that acts only on a tap. Unlike the OK key path, this one uses popTo and
     * leaves the field's text in place.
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
        else if(isInLeftArea(x, y))
        {
            String password = "";
            if(textBox != null)
            {
                password = passwordInput.getText();
            }
            AppController.getInstance().engine.setPassword(password);
            lastPassword = password;
            this.screen.popTo(AppController.getInstance().getCacheSyncScreen());
            AppController.getInstance().getCacheSyncScreen().setStatusText("正在校验...");
        } 
        else if(isInRightArea(x, y))
        {
            this.screen.popTo(AppController.getInstance().getSyncHome());
            AppController.getInstance().engine.cancel();
        } 
        else if(this.passwordInput.getBounds().contains(x, y))
        {
            this.showPasswordBox();
        } 
        else if(this.isInside(x, y, 0, 0, this.width / 3, MenuScreen.topBarHeight))
        {
            this.screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
        } 
        else if(this.isInside(x, y, this.width / 3, 0, this.width / 3, MenuScreen.topBarHeight))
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

    /**
     * Builds a new 16-character password TextBox on each call and shows it with this screen
     * listening for its OK and back commands.
     */
    private void showPasswordBox()
    {
        this.textBox = new TextBox("请输入通讯录密码:", "", 16, TextField.PASSWORD);
        this.textBox.addCommand(new Command("确定", Command.OK, 1));
        this.textBox.addCommand(new Command("返回", Command.BACK, 1));
        this.textBox.setCommandListener(this);
        this.screen.showDisplayable(textBox, false);
    }

    /**
     * Commands are told apart by their label, so these labels must match the ones added in
     * showPasswordBox. OK copies the text into the display field and empties the box before
     * popping back; back pops without copying.
     */
    public void commandAction(Command cmd, Displayable d)
    {
        String name = cmd.getLabel();
        if(name.equals("确定"))
        {
            passwordInput.setText(this.textBox.getString());
            this.textBox.setString("");
            this.screen.popScreen();
        } 
        else if(name.equals("返回"))
        {
            this.screen.popScreen();
        }
    }

    public StaticTextField getInputField()
    {
        return passwordInput;
    }

    public PopupPanel getPopup()
    {
        return popup;
    }
}
