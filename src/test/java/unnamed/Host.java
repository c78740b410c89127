package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import velvanix.Velvanix;

/**
 * Starts the MIDlet in MicroEmulator's headless host, in this JVM, and looks at what it shows.
 */
final class Host {
    /** What the host and the MIDlet printed since start. */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    interface Condition {
        boolean holds() throws Exception;
    }

    private Host() {}

    /** Starts the MIDlet with these JAD lines and waits for the info screen. */
    static Velvanix start(String... jadLines) throws Exception {
        File jad = File.createTempFile("velvanix", ".jad");
        jad.deleteOnExit();
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-1: Velvanix,,velvanix.Velvanix\nMIDlet-Name: Velvanix\n");
        for (String line : jadLines) {
            w.write(line + "\n");
        }
        w.close();
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                printed.write(b);
                out.write(b);
            }
        }, true));
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--propertiesjad", jad.getPath(), "velvanix.Velvanix"});
        waitFor(() -> screens().size == 2);
        return Velvanix.getInstance();
    }

    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The canvas's screen stack, bottom first. */
    static ObjectList screens() throws Exception {
        GameCanvas canvas = GameCanvas.getInstance();
        return canvas == null ? new ObjectList() : (ObjectList) field(canvas, "screens");
    }

    static Window top() throws Exception {
        return (Window) screens().last();
    }

    static boolean isCurrent() {
        return Display.getDisplay(Velvanix.getInstance()).getCurrent() == GameCanvas.getInstance();
    }

    /** Paints one frame of the canvas, which first handles the queued events. */
    static Image frame() {
        Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.getInstance().resetDirty();
        GameCanvas.getInstance().paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
