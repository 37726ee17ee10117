/*
 * Starts the application and counts each launch in record storage. On devices whose platform
 * string starts with the prefix checked below, the first two counted launches show a network-setup
 * prompt instead of starting the app. Every other launch hands the MIDlet to the shared
 * AppController.
 */
package com.tencent;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.AppController;
import unnamed.DeviceProfile;
import unnamed.ExitCommandListener;
import unnamed.RmsStorage;

public class MainMidlet extends MIDlet {
    protected void startApp() {
        // The counter goes up on every startApp call, and MIDP also calls startApp on resume after
        // pauseApp, so a resume counts as a launch too.
        int openCount = RmsStorage.addOpenTimes(1);
        if (DeviceProfile.getPlatform().toLowerCase().startsWith("nokia")) {
            // Returned counts 1 and 2 show the prompt and return early. Count 3 and above fall
            // through to the controller.
            if (openCount <= 2) { //首次以及在运行的第二次要显示提示
                showSetupPrompt();
                return;
            }
        }
        AppController controller = AppController.getInstance();
        controller.startMidlet(this);
    }

    public void showSetupPrompt() {
        Form dialog = new Form("友情提示");
        Command yes = new Command(" 是 ", Command.OK, 1);
        Command no = new Command(" 否 ", Command.EXIT, 1);
        String msg = "您需如此设置才可成功登录软件：\n" +
                "1）操作->应用软件接入->数据接入->增加和编辑数据->每次询问。\n" +
                "2）操作->应用软件接入->数据接入->多媒体录制->仅第一次询问。\n" +
                "现在去设置？";
        dialog.append(msg);
        Display.getDisplay(this).setCurrent(dialog);
        dialog.addCommand(yes);
        dialog.addCommand(no);
        dialog.setCommandListener(new ExitCommandListener(this, yes, no));
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
