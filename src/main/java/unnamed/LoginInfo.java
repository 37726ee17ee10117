package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The splash shown while the stored state loads; start() then opens the first screen: the
 * friend tab once the phone is activated, the code entry when the user left to read the SMS code
 * ("rmshandactiv" holds the number), else the activation path.
 */
public class LoginInfo extends Widget {

    /** The number whose activation code was requested before the app was left. */
    public static String phoneNumber = null;

    private Image logo = AppUtil.loadImage("/logo.png");

    protected void paintContent(Graphics g) {
        g.setColor(0xF5F7F8);
        g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
        // The logo is anchored at BOTTOM, so it ends on the centre line and the text starts 10 px
        // below it.
        g.drawImage(logo, screen.getWidth() / 2, screen.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
        g.setColor(0x588296);
        g.drawString("正在加载...", screen.getWidth() / 2, screen.getHeight() / 2 + 10, Graphics.HCENTER | Graphics.TOP);
    }

    public void start() {
        AppController app = AppController.getInstance();
        // Only consulted when the phone is not logged in.
        byte[] handActive = RmsStorage.loadBytes("rmshandactiv");
        if (AppController.loggedIn) {
            screen.setScreen(app.getFriendListScreen(), false);
            // a pending upgrade saved with the last login result (2 forced, 3 offered)
            if (AppController.hasUpdateInfo) {
                app.getFriendListScreen().onResult(AppController.updateCode);
            }
        } else if (handActive != null) {
            try {
                // The record holds the number as a UTF string. If it cannot be read, phoneNumber
                // keeps its earlier value and the code screen still opens.
                phoneNumber = new DataInputStream(new ByteArrayInputStream(handActive)).readUTF();
            } catch (Exception e) {
                e.printStackTrace();
            }
            screen.setScreen(new ActivateScreen(), false);
        } else {
            screen.setScreen(app.getQqEnableScreen(), false);
        }
    }
}
