/*
 * Checks that a keys line in the JAD remaps the canvas's keys. Also checks that the
 * microedition.platform property picks Env's flags when Env is initialised again for a started
 * MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import velvanix.Velvanix;

/** Job 8: the key settings, and the platform flags that pick a key map. */
public class KeysTest {
    @Test
    public void jadKeysActAsUpDownLeftRightFireAndSoftKeys() throws Exception {
        // The seven codes are given in the order up, down, left, right, fire, left soft key and
        // right soft key, as the test name says; the asserts below check 55 and 35.
        Velvanix midlet = Host.start("keys: 49,55,51,57,53,42,35");
        Host.key(55);
        Host.settle();
        assertTrue("55 acts as down", Host.top().getForm().getScrollY() > 0);
        Host.key(35);
        Host.waitForEnd(midlet);
        // The right soft key ends the MIDlet without the host printing any URL request.
        assertFalse("35 acts as the right soft key", Host.printed.toString().contains("URL"));
    }

    @Test
    public void platformNamesSetTheEnvFlags() throws Exception {
        Velvanix midlet = Host.start();
        String platform = System.getProperty("microedition.platform");
        try {
            System.setProperty("microedition.platform", "Nokia6600");
            Env.init(midlet, Display.getDisplay(midlet));
            assertTrue(Env.hasFlag(Env.NEED_PREGRAY_ICONS));
            assertTrue(Env.hasFlag(Env.SLOW_PAINT));

            System.setProperty("microedition.platform", "SonyEricssonW550i");
            Env.init(midlet, Display.getDisplay(midlet));
            assertTrue(Env.hasFlag(Env.NO_CREATIVE_SRC));
            assertTrue(Env.hasFlag(Env.IS_SONYERICSSON));
            assertTrue(Env.hasFlag(Env.SWAP_SOFT_KEYS));
            assertFalse(Env.hasFlag(Env.SLOW_PAINT));
            assertFalse(Env.hasFlag(Env.NEED_PREGRAY_ICONS));
        } finally {
            // Puts the property back and initialises Env again, so later tests in this JVM see the
            // host's own flags and not the Sony Ericsson ones.
            System.setProperty("microedition.platform", platform);
            Env.init(midlet, Display.getDisplay(midlet));
        }
    }
}
