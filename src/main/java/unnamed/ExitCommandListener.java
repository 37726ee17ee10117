/*
 * Connects a MIDlet to two Command objects fixed at construction and acts when the display reports
 * either one; any other command passes through with no effect.
 */
package unnamed;

import com.tencent.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Exit ends the MIDlet; the start command starts the app through AppController. Commands are
 * matched by identity.
 */
public class ExitCommandListener implements CommandListener {
    private final Command exitCommand;
    private final Command startCommand;
    private final MainMidlet midlet;

    public ExitCommandListener(MainMidlet midlet, Command exitCommand,
            Command startCommand) {
        this.midlet = midlet;
        this.exitCommand = exitCommand;
        this.startCommand = startCommand;
    }

    /**
     * The Displayable is not consulted, so one listener can serve any screen showing these
     * commands, as long as that screen was given these very Command objects.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand)
            midlet.notifyDestroyed();
        else if (command == startCommand)
            AppController.getInstance().startMidlet(midlet);
    }
}
