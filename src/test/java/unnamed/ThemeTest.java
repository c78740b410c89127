/*
 * Writes small theme files byte by byte, saves them into the test classes' root directory so that
 * ThemeManager.load finds them as resources, and checks the styles that come back. A file starts
 * with a version byte and a short count of styles; each style is a UTF name followed by flag
 * values and the fields they bring. Version 2 adds scaled values, sides given as percentages and a
 * parent style. In version 1 every number is plain, and a border and a background always follow.
 * file and out are instance fields, so each test builds a new file.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The theme file's rules, read the way GameCanvas loads /default.theme. */
public class ThemeTest {
    private ByteStore file = new ByteStore();
    private DataOutputStream out = file.getDataStream();

    @BeforeClass
    public static void start() throws Exception {
        Host.start();
    }

    private ThemeManager load(String name) throws Exception {
        // Resolving "/" against the test classes gives the classpath root, so "/" + name loads as
        // a resource, in the same way /default.theme does.
        File target = new File(new File(ThemeTest.class.getResource("/").toURI()), name);
        FileOutputStream stream = new FileOutputStream(target);
        stream.write(file.toByteArray());
        stream.close();
        ThemeManager themes = new ThemeManager();
        themes.load("/" + name);
        return themes;
    }

    /**
     * The version as one byte, then the number of style records as a short.
     */
    private void head(int version, int count) throws Exception {
        out.writeByte(version);
        out.writeShort(count);
    }

    /**
     * One percent byte, then the four sides in the order top, right, bottom, left. In the version
     * 2 padding below, percent byte 1 gives a top taken from the screen height and a plain left of
     * 3.
     */
    private void sides(int percent, int top, int right, int bottom, int left) throws Exception {
        out.write(new byte[] {(byte) percent, (byte) top, (byte) right, (byte) bottom, (byte) left});
    }

    /**
     * Three bytes, red then green then blue, from the high byte down.
     */
    private void color(int rgb) throws Exception {
        out.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
    }

    @Test
    public void version2ReadsScaledValuesPercentMarginsAndAParentStyle() throws Exception {
        head(2, 1);
        out.writeUTF("t");
        out.writeByte(0x01 | 0x02 | 0x04 | 0x08 | 0x10 | 0x20 | 0x40 | 0x80);
        out.write(new byte[] {1, 10});                     // width: 10% of the screen height
        out.writeByte(0x80);                               // height: a short
        out.writeShort(300);
        out.writeByte(3);                                  // alignment
        sides(1, 10, 1, 2, 3);                             // padding, top in percent
        out.writeByte(2);                                  // border: four colours, then widths
        color(0x010101); color(0x020202); color(0x030303); color(0x040404);
        sides(0, 1, 1, 1, 1);
        out.writeByte(5);                                  // background: image fill, solid mode
        out.writeUTF("/info.png");
        out.writeByte(2);
        color(0x123456);
        sides(0, 2, 2, 2, 2);
        sides(0, 4, 4, 4, 4);                              // margin
        out.writeShort(0x0001 | 0x0010 | 0x0100 | 0x1000 | 0x2000 | 0x4000);
        out.writeByte(Font.STYLE_BOLD);
        color(0xabcdef);
        out.writeUTF("/notify.png");
        out.writeByte(0);                                  // a raw int
        out.writeInt(123456);
        out.write(new byte[] {1, 2, 7});                   // a scaled value: negated 7
        out.write(new byte[] {1, (byte) 0x81});            // a short percentage: 20%
        out.writeShort(20);
        out.writeByte(0x80);                               // parent: a solid background
        out.writeByte(1);
        color(0x00ff00);
        out.writeShort(0);
        Style t = load("v2.theme").getTheme("t");

        int screen = GameCanvas.screenHeight;
        // Both the 10 of the width pair and the padding top of 10 come out as a tenth of the
        // screen height.
        assertEquals(screen / 10, t.width);
        assertEquals(300, t.height);
        assertEquals(3, t.alignment);
        assertEquals(screen / 10, t.padding.top);
        assertEquals(3, t.padding.left);
        Margins colors = t.border.colors;
        assertEquals(0x010101, colors.top);
        assertEquals(0x020202, colors.right);
        assertEquals(0x030303, colors.bottom);
        assertEquals(0x040404, colors.left);
        assertEquals(Background.BG_IMAGE_FILL, t.content.type);
        assertEquals(0x123456, t.content.color);
        assertEquals(2, t.content.region.top);
        // The left margin adds the padding's left of 3, the border's left width of 1 and the
        // margin's left of 4.
        assertEquals(3 + 1 + 4, t.getMarginLeft());
        assertTrue(t.font.isBold());
        assertEquals(0xabcdef, t.textColor);
        assertNotNull(t.leftIcon);
        assertEquals(123456, t.spacingX);
        assertEquals(-7, t.minHeight);
        assertEquals(screen / 5, t.spacingY);
        // For this style, resolve(true) gives back the parent read from the file.
        assertSame(t.parent, t.resolve(true));
        assertEquals(0x00ff00, t.parent.content.color);
        assertEquals("the parent starts as a copy", 0xabcdef, t.parent.textColor);
    }

    @Test
    public void version1AlwaysHasABorderAndABackgroundAndPlainNumbers() throws Exception {
        head(1, 1);
        out.writeUTF("t");
        out.writeByte(0x01 | 0x08);
        out.writeShort(50);
        // In version 1, padding is four plain bytes with no percent byte, so the fourth byte, 4,
        // is the left side.
        out.write(new byte[] {1, 2, 3, 4});                // padding, no percent byte
        out.writeByte(1);                                  // border: one colour
        color(0x808080);
        out.write(new byte[] {1, 1, 1, 1});
        out.writeByte(3);                                  // background: a gradient
        color(0x000000);
        color(0xffffff);
        out.writeShort(0x1000);
        // Version 1 writes this number as a plain int, and it comes back as spacingX -5.
        out.writeInt(-5);
        Style t = load("v1.theme").getTheme("t");
        assertEquals(50, t.width);
        assertEquals(4, t.padding.left);
        assertEquals(0x808080, t.border.colors.bottom);
        assertEquals(Background.BG_HGRADIENT, t.content.type);
        assertEquals(0xffffff, t.content.gradientColor);
        assertEquals(-5, t.spacingX);
        // Version 1 has no parent field, so parent stays null.
        assertNull(t.parent);
    }

    @Test
    public void imageBordersAndBackgroundsReadTheirOwnFields() throws Exception {
        head(2, 2);
        out.writeUTF("image");
        out.writeByte(0x40 | 0x80);
        out.writeByte(4);
        out.writeUTF("/arrows.png");
        sides(0, 3, 3, 3, 3);
        out.writeByte(6);                                  // adapted image: no fill mode byte
        out.writeUTF("/info.png");
        sides(0, 1, 1, 1, 1);
        out.writeShort(0);
        out.writeUTF("none");
        out.writeByte(0x40 | 0x80);
        // Border type 0 gives the shared BorderPainter.EMPTY, as the assertSame below checks.
        out.writeByte(0);
        out.writeByte(4);                                  // image, colour and alignment
        out.writeUTF("/info.png");
        color(0x112233);
        out.writeShort(0x41);
        out.writeShort(0);
        ThemeManager themes = load("images.theme");
        Style image = themes.getTheme("image");
        assertNotNull(image.border.image);
        assertEquals(3, image.border.top);
        assertEquals(Background.BG_IMAGE_ADAPT, image.content.type);
        assertEquals(1, image.content.region.left);
        Style none = themes.getTheme("none");
        assertSame(BorderPainter.EMPTY, none.border);
        assertEquals(0x112233, none.content.color);
        assertEquals(0x41, none.content.alignment);
    }

    @Test
    public void anUnknownBorderTypeStopsTheReadAndIsLogged() throws Exception {
        head(2, 2);
        out.writeUTF("ok");
        out.writeByte(0x04);
        out.writeByte(1);
        out.writeShort(0);
        out.writeUTF("broken");
        out.writeByte(0x40);
        // 9 is not a border type, so the read stops here; the "ok" style read before it keeps
        // alignment 1.
        out.writeByte(9);
        ThemeManager themes = load("broken.theme");
        assertEquals(1, themes.getTheme("ok").alignment);
        assertSame(BorderPainter.EMPTY, themes.getTheme("broken").border);
        // The last log line records the reason the read stopped.
        assertTrue(((String) Env.log.last()).endsWith("unexpected border type"));
    }
}
