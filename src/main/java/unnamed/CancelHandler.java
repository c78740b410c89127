/*
 * Puts a Cancel command on the game canvas and makes this object its command listener. It turns
 * that command into a canvas key action with code -7, the same code that Menu.handleKey answers by
 * closing the whole menu chain.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import net.rim.device.api.system.TrackwheelListener;
import net.rim.device.api.ui.Ui;

public final class CancelHandler implements CommandListener, TrackwheelListener {
    private static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);

    public CancelHandler() {
        GameCanvas canvas = GameCanvas.getInstance();
        canvas.addCommand(cancelCommand);
        canvas.setCommandListener(this);
        Ui.getUiEngine().getActiveScreen().addTrackwheelListener(this);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        // The command is compared by identity with the shared static Cancel command, and any other
        // command is ignored.
        if (cmd == cancelCommand) {
            GameCanvas.getInstance().keyAction(1, -7);
        }
    }
}
