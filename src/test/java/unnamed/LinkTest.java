/*
 * Ends the MIDlet through a focused link row, a soft key or a tap, and reads the host's printed
 * output to learn whether a URL was requested. assertEnded holds the checks shared by every test:
 * another MIDlet is current, the info box is gone and one screen is left, and the canvas's running
 * field is false.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import velvanix.Velvanix;

/** Jobs 4, 5 and 6: a link row or the soft keys end the MIDlet, by key or by touch. */
public class LinkTest {
    /**
     * The host prints this prefix before a URL that the MIDlet asks the device to open; the tests
     * match it alone or followed by the expected link.
     */
    private static final String REQUEST = "MIDlet requests that the device handle the following URL: ";

    /**
     * The rows are children of the form's first child; in these tests, indices 2 and 3 are the two
     * link rows.
     */
    private static Widget row(int index) throws Exception {
        return Host.top().getForm().getChild(0).getChild(index);
    }

    private static void assertEnded(Velvanix midlet, String url) throws Exception {
        Host.waitForEnd(midlet);
        assertEquals("info box hidden", 1, Host.screens().size);
        assertFalse("canvas stopped", (Boolean) Host.field(GameCanvas.getInstance(), "running"));
        if (url == null) {
            // The test cannot wait for a line that never comes, so it gives the host 300 ms to
            // print before it checks that nothing was requested.
            Thread.sleep(300);
            assertFalse(Host.printed.toString().contains(REQUEST));
        } else {
            Host.waitFor(() -> Host.printed.toString().contains(REQUEST + url));
        }
    }

    @Test
    public void fireOnTheFocusedDownloadRowOpensTheDownloadLink() throws Exception {
        Velvanix midlet = Host.start();
        Host.top().setFocus(row(3), 6);
        Host.frame();
        Host.key(-5);
        assertEnded(midlet, "http://download.example/new.html");
    }

    @Test
    public void leftSoftKeyOpensTheFocusedRowsLink() throws Exception {
        Velvanix midlet = Host.start();
        Host.key(-6);
        // With no focus change, the left soft key opens the installer link, which is the same link
        // a tap on row 2 opens below.
        assertEnded(midlet, "http://download.example/installer");
    }

    @Test
    public void rightSoftKeyClosesWithoutALink() throws Exception {
        Velvanix midlet = Host.start();
        Host.key(-7);
        assertEnded(midlet, null);
    }

    @Test
    public void tapOnTheFocusedRowOpensItsLinkAndTheRightOfTheBarCloses() throws Exception {
        Velvanix midlet = Host.start();
        ScrollPane form = Host.top().getForm();
        form.onEvent(1, 300, 0, 300, 0);
        Host.settle();
        ShortRect r = GameCanvas.absoluteBounds(row(2));
        Host.tap(r.x + 5, r.y + 5);
        assertEnded(midlet, "http://download.example/installer");

        midlet = Host.start();
        CommandBar bar = Host.top().softKeys;
        // A tap 5 px from the right end of the soft key bar hits the right soft key, which closes
        // without a link.
        Host.tap(bar.bounds.width - 5, bar.bounds.y + 5);
        assertEnded(midlet, null);
    }
}
