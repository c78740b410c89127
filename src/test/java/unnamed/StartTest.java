/*
 * Starts the MIDlet once for the class. It checks the splash screen under the info screen, and the
 * info screen's rows, strings and themed look. It also checks that a pause and a resume keep the
 * same canvas and screen stack. The start time is measured around Host.start, which returns only
 * when the info screen is laid out, so it includes the splash's stay.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import velvanix.Velvanix;

/** Jobs 1, 2 and 7: start, the info screen, pause and resume. */
public class StartTest {
    private static long startMillis;

    @BeforeClass
    public static void start() throws Exception {
        long before = System.currentTimeMillis();
        Host.start();
        startMillis = System.currentTimeMillis() - before;
    }

    @Test
    public void showsTheSplashThenPushesTheInfoScreenOverIt() throws Exception {
        assertTrue(Host.isCurrent());
        // startMillis covers the whole wait in Host.start, so it cannot be shorter than the time
        // the splash stays on screen.
        assertTrue("the splash stays about 2 s", startMillis >= 2000);
        // The splash is the bottom screen of the stack; its first content child must carry the
        // splash style.
        Window splash = (Window) Host.screens().get(0);
        assertSame(GameCanvas.getStyle("splash"), splash.content.getChild(0).style);
        assertTrue(Host.top().listener instanceof InfoScreen);
    }

    @Test
    public void infoScreenShowsTheTableStringsRowsAndSoftKeysInTheThemesLook() throws Exception {
        Window info = Host.top();
        Panel flow = (Panel) info.getForm().getChild(0);
        assertEquals("Velvanix", ((IconLabel) flow.getChild(0)).text);
        // The body text and both row labels come from Env's string table, at indices 4, 5 and 6.
        assertEquals(Env.getString(4), ((TextBlock) flow.getChild(1)).text.toString());
        assertRow(flow.getChild(2), 2, Env.getString(5));
        assertRow(flow.getChild(3), 3, Env.getString(6));
        assertEquals("Select", info.softKeys.leftKey.text);
        assertEquals("Exit", info.softKeys.rightKey.text);
        assertTrue(info.style.content instanceof ScrollingBackground);

        int dashboard = GameCanvas.getStyle("dashboard").textColor;
        // Pixel 1,1 of a freshly painted frame must have the dashboard style's text colour, which
        // shows that the theme was applied.
        assertEquals(dashboard, Host.pixel(Host.frame(), 1, 1));
        // An index with no string gives a tilde followed by the index.
        assertEquals("~1000", Env.getString(1000));
    }

    private static void assertRow(Widget row, int command, String text) {
        assertEquals(command, row.commandId);
        // Each link row carries its command id, takes focus, and holds a text block followed by an
        // image fill.
        assertTrue(row.isFocusable());
        assertEquals(text, ((TextBlock) row.getChild(0)).text.toString());
        assertTrue(row.getChild(1) instanceof ImageFill);
    }

    @Test
    public void pauseAndResumeKeepTheSameCanvasAndScreens() throws Exception {
        GameCanvas canvas = GameCanvas.getInstance();
        Window top = Host.top();
        MIDletAccess access = MIDletBridge.getMIDletAccess(Velvanix.getInstance());
        access.pauseApp();
        access.startApp();
        // pauseApp and startApp are called directly through MicroEmulator's MIDletAccess; the 500
        // ms pause lets the resume finish before the canvas and the stack are compared.
        Thread.sleep(500);
        assertSame(canvas, GameCanvas.getInstance());
        assertEquals(2, Host.screens().size);
        assertSame(top, Host.top());
        assertTrue(Host.isCurrent());
        assertEquals(GameCanvas.getStyle("dashboard").textColor, Host.pixel(Host.frame(), 1, 1));
    }
}
