/*
 * Shows an LCDUI form where the user types a verification code next to an image supplied by the
 * engine, and turns its three commands into engine calls. Send submits a non-empty code and
 * returns to the cache sync screen. Refresh asks the engine to resend, and cancel goes to the sync
 * home screen and cancels verification. A later event 1007 carries a new image, which replaces the
 * one in the form.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/**
 * Captcha entry form. showVerifyCodeForm must run before setImage or setLabel, because both use
 * form and codeField without a null check.
 */
public class VerifyCodeForm implements ResponseListener, CommandListener {
    public Form form = null;
    /**
     * Read by showVerifyCodeForm when it builds the ImageItem, so it may still be null there;
     * setImage later fills in the item.
     */
    public Image image = null;
    public Command sendCommand = new Command("发送", Command.SCREEN, 1);
    public Command cancelCommand = new Command("取消", Command.SCREEN, 1);
    public Command refreshCommand = new Command("刷新", Command.SCREEN, 1);
    public TextField codeField = null;

    public void showVerifyCodeForm() {
        form = new Form("输入验证码");
        // Input is capped at 10 characters of any kind.
        codeField = new TextField("请在此输入验证码", "", 10, TextField.ANY);
        form.append(codeField);
        ImageItem imageItem = new ImageItem("", image,
                Item.LAYOUT_LEFT, "");
        form.append(imageItem);
        form.addCommand(sendCommand);
        form.addCommand(cancelCommand);
        form.addCommand(refreshCommand);
        form.setCommandListener(this);
        AppController.getInstance().canvas.showDisplayable(
                form, false);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == sendCommand) {
            // An empty code shows a 3-second alert and submits nothing, leaving the form open for
            // another try.
            if (codeField.getString().length() == 0) {
                Alert alert = new Alert("提示", "请输入验证码", null,
                        AlertType.INFO);
                alert.setTimeout(3000);
                AppController.getInstance().canvas.showDisplayable(
                        alert, true);
            } else {
                AppController
                        .getInstance().engine
                        .submitCode(codeField.getString());
                // Returns to the cache sync screen after submitting, so the verify result shows
                // there.
                AppController.getInstance().canvas
                        .popTo(AppController
                                .getInstance().getCacheSyncScreen());
                // The status text is set after popTo, on the screen it just returned to.
                AppController
                        .getInstance().getCacheSyncScreen()
                        .setStatusText("正在校验...");
            }
        } else if (command == refreshCommand)
            AppController.getInstance().engine.resendCode();
        else if (command == cancelCommand) {
            // The screen is switched before the engine is told to cancel.
            AppController.getInstance().canvas.setScreen(
                    AppController.getInstance()
                            .getSyncHome(), false);
            AppController.getInstance().engine.cancelVerify();
        }
    }

    public void setImage(Image image) {
        // A null image is ignored, keeping the current one.
        if (image != null) {
            this.image = image;
            // Only the first ImageItem in the form is updated; showVerifyCodeForm adds exactly
            // one.
            for (int i = 0; i < form.size(); i++) {
                Item item = form.get(i);
                if (item instanceof ImageItem) {
                    ((ImageItem) item).setImage(this.image);
                    break;
                }
            }
        }
    }

    public void setLabel(String label) {
        // A null label keeps the current one.
        if (null != label)
            codeField.setLabel(label);
    }

    public void onEvent(int eventType, Vector data) {
        switch (eventType) {
        case 1007:
            // Only the first element of data is used, and it must be an Image or the cast throws
            // ClassCastException; every other event type is ignored.
            if ((null != data) && (data.size() != 0))
                setImage((Image) data.elementAt(0));
            break;
        default:
            break;
        }
    }

    public void onFailure(int errorCode, String message) {
    }

    public void onResult(int resultCode, Vector data) {
    }
}
