package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import velvanix.Velvanix;

/**
 * Starts the MIDlet in MicroEmulator's headless host, in this JVM, and looks at what it shows.
 */
final class Host {
    /** What the host and the MIDlet printed since the last start. */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /**
     * A test that waitFor polls. An exception from it ends the wait and goes to the caller.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    static {
        // Every byte still reaches the console and is also kept in printed. This is set once per
        // JVM, so every start shares it.
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                printed.write(b);
                out.write(b);
            }
        }, true));
    }

    private Host() {}

    /**
     * Starts the MIDlet with these JAD lines and host options ("--device x.xml"), and
     * waits until the info screen is on top of the splash screen and laid out (a MIDlet
     * started again in the same JVM gets its canvas size only once it is shown).
     */
    static Velvanix start(String... lines) throws Exception {
        // The JAD always declares the one MIDlet. Lines that are not options are appended after
        // it.
        File jad = File.createTempFile("velvanix", ".jad");
        jad.deleteOnExit();
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-1: Velvanix,,velvanix.Velvanix\nMIDlet-Name: Velvanix\n");
        // The record store lives in memory and is not kept on disk between runs.
        List<String> args = new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--rms", "memory"));
        for (String line : lines) {
            // An option line may hold several words, split at single spaces.
            if (line.startsWith("--")) {
                args.addAll(Arrays.asList(line.split(" ")));
            } else {
                w.write(line + "\n");
            }
        }
        w.close();
        args.addAll(Arrays.asList("--propertiesjad", jad.getPath(), "velvanix.Velvanix"));
        // Cleared just before the start, so printed holds only this run's output.
        printed.reset();
        // Compared below, so that an instance left from an earlier start is not taken for the new
        // one.
        final Velvanix old = Velvanix.getInstance();
        Headless.main(args.toArray(new String[0]));
        // Two screens means the splash plus the info screen. A zero soft-key width means the
        // layout has not been done yet.
        waitFor(() -> Velvanix.getInstance() != old && isCurrent() && screens().size == 2
                && top().softKeys.getWidth() > 0);
        return Velvanix.getInstance();
    }

    static void waitFor(Condition condition) throws Exception {
        // Ten seconds in all, checked every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the MIDlet is destroyed and the host's launcher runs instead. */
    static void waitForEnd(Velvanix midlet) throws Exception {
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    /**
     * Finds fields declared on the owner's own class only, not inherited ones. Private fields are
     * readable too.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The canvas's screen stack, bottom first. */
    static ObjectList screens() throws Exception {
        GameCanvas canvas = GameCanvas.getInstance();
        // Before the canvas exists, an empty list is returned.
        return canvas == null ? new ObjectList() : (ObjectList) field(canvas, "screens");
    }

    static Window top() throws Exception {
        return (Window) screens().last();
    }

    static boolean isCurrent() {
        return Display.getDisplay(Velvanix.getInstance()).getCurrent() == GameCanvas.getInstance();
    }

    /**
     * Paints a whole frame of the canvas, which first handles the queued events; under the canvas's
     * lock, so that a paint of the host's in between does not take the whole-screen mark.
     */
    static Image frame() {
        Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas canvas = GameCanvas.getInstance();
        synchronized (canvas) {
            canvas.resetDirty();
            canvas.paint(image.getGraphics());
        }
        return image;
    }

    /** Paints a frame once every scroll, slide and fade has ended. */
    static void settle() throws Exception {
        // This first frame handles the queued events before the animations are awaited. The last
        // frame paints the end state.
        frame();
        // The list object is read once and then polled.
        final Object animations = field(GameCanvas.getInstance(), "animations");
        waitFor(() -> ((ObjectList) animations).size == 0);
        frame();
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so results compare with 0xRRGGBB colours.
        return rgb[0] & 0xffffff;
    }

    /**
     * Runs this on the host's event thread and waits for it, as the phone delivers keys and taps:
     * MicroEmulator's repaint queue is not safe for repaints from a thread of the test's own.
     */
    static void onEventThread(final Runnable input) throws Exception {
        // An array, so that the lambda can set it.
        final boolean[] done = new boolean[1];
        Display.getDisplay(Velvanix.getInstance()).callSerially(() -> {
            input.run();
            done[0] = true;
        });
        waitFor(() -> done[0]);
    }

    /** Presses and releases a key on the canvas, as the phone's keypad does. */
    static void key(int code) throws Exception {
        onEventThread(() -> {
            // Press and release run in the same event-thread task, so both are done before the
            // wait returns.
            GameCanvas.getInstance().keyPressed(code);
            GameCanvas.getInstance().keyReleased(code);
        });
    }

    static void tap(int x, int y) throws Exception {
        onEventThread(() -> {
            GameCanvas.getInstance().pointerPressed(x, y);
            GameCanvas.getInstance().pointerReleased(x, y);
        });
    }
}
