package unnamed;

import com.tencent.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Exit ends the MIDlet. Back restarts it through AppController. Commands are matched by identity.
 */
public class ExitCommandListener implements CommandListener {
    private final Command exitCommand;
    private final Command backCommand;
    private final MainMidlet midlet;

    public ExitCommandListener(MainMidlet midlet, Command exitCommand,
            Command backCommand) {
        this.midlet = midlet;
        this.exitCommand = exitCommand;
        this.backCommand = backCommand;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand)
            midlet.notifyDestroyed();
        else if (command == backCommand)
            AppController.getInstance().startMidlet(midlet);
    }
}
