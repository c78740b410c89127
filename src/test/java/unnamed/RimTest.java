/*
 * Starts the MIDlet on MicroEmulator's rim device. It checks the BlackBerry flag, the key map that
 * makes 6 scroll down, and that frames are drawn through an offscreen image. It also checks that
 * the canvas's Cancel command ends the MIDlet without any URL request.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

import velvanix.Velvanix;

/** Job 15: on a BlackBerry platform, its key map, offscreen frames and the Cancel command. */
public class RimTest {
    @Test
    public void onARimPlatformTheCancelCommandActsAsTheRightSoftKey() throws Exception {
        Velvanix midlet = Host.start("--device org/microemu/device/default/rim.xml");
        assertTrue(Env.hasFlag(Env.IS_BLACKBERRY));
        GameCanvas canvas = GameCanvas.getInstance();
        Host.key(6);
        Host.settle();
        assertTrue("the RIM map turns 6 into down", Host.top().getForm().getScrollY() > 0);
        assertNotNull("frames go through the offscreen image", Host.field(canvas, "offscreen"));

        // MicroEmulator's Displayable keeps its commands behind a non-public getCommands method,
        // so reflection reads them; the first one is expected to be Cancel.
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Command cancel = (Command) ((Vector<?>) commands.invoke(canvas)).elementAt(0);
        assertEquals("Cancel", cancel.getLabel());
        // The command is delivered on the host's event thread, the same way Host.onEventThread
        // delivers keys and taps.
        Host.onEventThread(() -> MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(cancel, canvas));
        Host.waitForEnd(midlet);
        assertFalse(Host.printed.toString().contains("URL"));
    }
}
