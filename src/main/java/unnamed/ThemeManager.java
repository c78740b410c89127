/*
 * Holds every named Style and a cache of resource images, and fills them from a binary theme file.
 * `load` resets all known styles, empties the image cache, reads the file through `readThemes` and
 * `readStyle`, then calls `releaseImages` on every style. Styles come from `getTheme`, which
 * creates them on first request and keeps them, so a Style object obtained before `load` is
 * updated in place. `readStyle` reads only the fields whose flag bits are set, and it must read
 * them in the file's fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
* Provides central access to thematic settings.
*
*/
public final class ThemeManager {

	/** The map of theme name -> style. */
	private Hashtable themes;

	private Style defaultTheme;

	/** Map of file name -> image. */
	private Hashtable images;

	public ThemeManager() {
		themes = new Hashtable();
		images = new Hashtable();
	}

	/**
	 * A name that was never loaded still gets an empty Style, which is stored and returned again
	 * on later calls.
	 */
	public final Style getTheme(String name) {
		Style style = (Style) themes.get(name);
		if (style == null) {
			style = new Style(name);
			themes.put(name, style);
		}
		return style;
	}

	public final Style getDefaultTheme() {
		if (defaultTheme == null)
			defaultTheme = getTheme("default");
		return defaultTheme;
	}

	/**
	 * Only names starting with "/" are loaded as resources and cached; any other name gets a new
	 * blank reference each time, which is not cached.
	 */
	public final synchronized ImageRef getImage(String name) {
		ImageRef ref = (ImageRef) images.get(name);

		if (ref == null) {
			if (name.startsWith("/")) {
				ref = ImageRef.ofResource(name);
				images.put(name, ref);
			} else {
				ref = ImageRef.blank();
			}
		}

		return ref;
	}

	/**
	 * Styles missing from the new file keep only their reset state, and `images` is cleared so
	 * names read from the file resolve to new references.
	 */
	public final void load(String theme) {
		// reset own style
		Enumeration e = themes.elements();
		while (e.hasMoreElements()) {
			((Style) e.nextElement()).reset();
		}

		// clear current image storage
		images.clear();

		// start reading theme file
		InputStream is = null;
		try {
			is = Env.openResource(theme);
			// A missing theme resource returns here, before the `releaseImages` pass.
			if (is == null)
				return;
			readThemes(is);
		} catch (IOException ex) {
			Env.logException("Could not read theme", ex);
			try {
				is.close();
			} catch (IOException closeError) {
				// nothing to do
			}
		}

		// Runs after both a completed read and a read error.
		e = themes.elements();
		while (e.hasMoreElements()) {
			((Style) e.nextElement()).releaseImages();
		}
	}

	private void readThemes(InputStream is) throws IOException {
		DataInputStream dis = new DataInputStream(is);
		// Layout: unsigned byte version, unsigned short style count, then for each style a UTF
		// name followed by its record. A repeated name reuses the same Style, and the later record
		// overwrites the fields it sets.
		int version = dis.readUnsignedByte();

		int count = dis.readUnsignedShort();
		for (int i = 0; i < count; ++i) {
			String name = dis.readUTF();

			Style style = getTheme(name);
			readStyle(style, dis, version);
		}

		dis.close();
	}

    private static void readMargins(DataInputStream dis, Margins m,
                                    int version) throws IOException {
        // From version 2 on, a leading byte marks which sides are given as a percentage: bits 1,
        // 2, 4 and 8 cover top, right, bottom and left. Every side scales by the screen height, so
        // a top of 10 on a 320-pixel-high screen becomes 32.
        byte percent = 0;

        if (version > 1)
            percent = dis.readByte();
        m.top = dis.readUnsignedByte();
        m.right = dis.readUnsignedByte();
        m.bottom = dis.readUnsignedByte();
        m.left = dis.readUnsignedByte();

        if (version > 1) {
            int screenHeight = GameCanvas.screenHeight;
            if ((percent & 1) != 0) m.top = screenHeight * m.top / 100;
            if ((percent & 2) != 0) m.right = screenHeight * m.right / 100;
            if ((percent & 4) != 0) m.bottom = screenHeight * m.bottom / 100;
            if ((percent & 8) != 0) m.left = screenHeight * m.left / 100;
        }
    }

	private static Font readFont(DataInputStream dis) throws IOException {
		int f = dis.readUnsignedByte();
		// A font that is not small becomes small when FORCE_SMALL_FONTS is set; for example, a
		// large size bit 0x10 turns into 0x08.
		if ((f & Font.SIZE_SMALL) == 0 && Env.hasFlag(Env.FORCE_SMALL_FONTS)) {
			// force the small font size
			f &= ~Font.SIZE_LARGE;
			f |= Font.SIZE_SMALL;
		}
		// The single byte packs the MIDP face (0x60), style (0x07) and size (0x18) bits.
		return Font.getFont(f&0x0060, f&0x0007, f & 0x0018);
	}

	private static int readColor(DataInputStream is) throws IOException {
		int r = is.read();
		int g = is.read();
		int b = is.read();
		// Three bytes in red, green, blue order; 0x12, 0x34, 0x56 gives 0x123456.
		return r << 16 | g << 8 | b;
	}

    private ImageRef readImage(DataInputStream dis) throws IOException {
		String name = dis.readUTF();
		return getImage(name);
	}

    /**
     * Version 1 stores a plain signed short. Later versions start with a kind byte whose bit 0x80
     * selects a 16-bit value instead of an 8-bit signed byte. The remaining bits choose the
     * scaling: 0 keeps the value, 1 takes a percentage of the screen height, 2 negates it, and
     * anything else keeps it. For example, kind 0x01 with byte 25 on a 320-pixel screen gives 80.
     */
    private static int readScaled (DataInputStream dis, int version)
    throws IOException {
        if (version == 1)
            return dis.readShort();
        int val = dis.readUnsignedByte();
        int i;
        if ((val & 0x80) != 0)
            i = dis.readShort();
        else
            i = dis.readByte();
        switch (val & ~0x80) {
            case 0:
                return i;
            case 1:
                return i * GameCanvas.screenHeight / 100;
            case 2:
                return -i;
            default:
                return i;
        }
    }

    private int readIntValue(DataInputStream dis, int version)
    throws IOException {
        if (version == 1)
            return dis.readInt();
        // A zero prefix byte means a full 4-byte int follows; any other value means the scaled
        // encoding follows.
        int unset = dis.readByte();
        if (unset == 0)
            return dis.readInt();
        return readScaled (dis, version);
    }

	private void readStyle(Style w, DataInputStream dis, int version) throws IOException {

        // The flag bits are 0x01 width, 0x02 height, 0x04 alignment, 0x08 padding, 0x40 border,
        // 0x80 background, 0x10 margin and 0x20 parent style. The data follows the order of the
        // reads below, not the bit order. Version 1 files always carry a border and a background.
        int flags = dis.readUnsignedByte();

        if ((flags & 0x01) != 0) {
            w.width = readScaled (dis, version);
        }

        if ((flags & 0x02) != 0) {
            w.height = readScaled (dis, version);
        }

        if ((flags & 0x04) != 0) {
            w.alignment = dis.readByte();
        }

        if ((flags & 0x08) != 0) {
            w.padding = new Margins();
            readMargins(dis, w.padding, version);
        }

        if (version == 1
        || (flags & 0x40) != 0) {
            BorderPainter border;
            // An unknown border or background type throws IOException, which stops `readThemes`;
            // `load` then logs it.
            switch (dis.readUnsignedByte()) {
                case 0:
                    border = BorderPainter.EMPTY;
                    break;
                case 1:
                case 3:
                    border = new BorderPainter(1);
                    border.colors = new Margins(readColor(dis));
                    readMargins(dis, border, version);
                    break;
                case 2: {
                    border = new BorderPainter(1);
                    int top = readColor(dis),
                        right = readColor(dis),
                        left = readColor(dis),
                        bottom = readColor(dis);
                    border.colors = new Margins(bottom, right, top, left);
                    readMargins(dis, border, version);
                    break;
                }
                case 4:
                    border = new BorderPainter(2);
                    border.image = readImage(dis);
                    readMargins(dis, border, version);
                    break;
                default:
                    throw new IOException("unexpected border type");
            }
            w.border = border;
        }

        if (version == 1
        || (flags & 0x80) != 0) {
            Background bg;

            int type = dis.readUnsignedByte();
            switch (type) {
                case Background.BG_NONE:
                    bg = Background.NONE;
                    break;

                case Background.BG_SOLID:
                    bg = new Background(Background.BG_SOLID);
                    bg.color = readColor(dis);
                    break;

                case Background.BG_VGRADIENT:
                    bg = new Background(Background.BG_VGRADIENT);
                    bg.color = readColor(dis);
                    bg.gradientColor = readColor(dis);
                    break;

                case Background.BG_HGRADIENT:
                    bg = new Background(Background.BG_HGRADIENT);
                    bg.color = readColor(dis);
                    bg.gradientColor = readColor(dis);
                    break;

                case Background.BG_IMAGE:
                    bg = new Background(Background.BG_IMAGE);
                    bg.image = readImage(dis);
                    bg.color = readColor(dis);
                    bg.alignment = dis.readShort();
                    break;

                case Background.BG_IMAGE_FILL:
                case Background.BG_IMAGE_ADAPT:
                    bg = new Background(type);
                    bg.image = readImage(dis);
                    // A version 2 fill mode byte lands in `gradientColor`: BG_VGRADIENT (2) means
                    // a solid color follows, and Background.paint fills with it. Version 1 leaves
                    // 0, so paint samples the region's top-left pixel on first use.
                    if (type == Background.BG_IMAGE_FILL && version > 1) {
                        bg.gradientColor = dis.readByte();
                        if (bg.gradientColor == Background.BG_VGRADIENT)
                            bg.color = readColor(dis);
                    }
                    bg.region = new Margins();
                    readMargins(dis, bg.region, version);
                    break;

                default:
                    throw new IOException("unexpected background type");

            }
            w.content = bg;
        }

        if ((flags & 0x10) != 0) {
            w.margin = new Margins();
            readMargins(dis, w.margin, version);
        }

		// --- styling parameters
		int sf = dis.readUnsignedShort();
		// A 16-bit word follows; each set bit adds one optional font, color, icon or spacing
		// value, read in bit order from 0x0001 up.
		if ((sf & 0x0001) != 0) w.font = readFont(dis);
		if ((sf & 0x0002) != 0) w.focusFont = readFont(dis);
		if ((sf & 0x0004) != 0) w.pressedFont = readFont(dis);
		if ((sf & 0x0008) != 0) w.hoverFont = readFont(dis);

		if ((sf & 0x0010) != 0) w.textColor = readColor(dis);
		if ((sf & 0x0020) != 0) w.highlightColor = readColor(dis);
		if ((sf & 0x0040) != 0) w.shadowColor = readColor(dis);
		if ((sf & 0x0080) != 0) w.borderColor = readColor(dis);

		if ((sf & 0x0100) != 0) w.leftIcon = readImage(dis);
		if ((sf & 0x0200) != 0) w.rightIcon = readImage(dis);
		if ((sf & 0x0400) != 0) w.topIcon = readImage(dis);
		if ((sf & 0x0800) != 0) w.bottomIcon = readImage(dis);

		if ((sf & 0x1000) != 0) w.spacingX = readIntValue(dis, version);
		if ((sf & 0x2000) != 0) w.minHeight = readIntValue(dis, version);
		if ((sf & 0x4000) != 0) w.spacingY = readIntValue(dis, version);
		if ((sf & 0x8000) != 0) w.iconGap = readIntValue(dis, version);

		// read the base style info if such exists
        if ((flags & 0x20) != 0) {
			// The base style record comes directly after this one and is read recursively into a
			// new Style that keeps this style's name.
			w.parent = new Style(w.name, w);
			readStyle(w.parent, dis, version);
		} else {
			// Cleared explicitly, so a parent from an earlier load does not survive when the file
			// no longer declares one.
			w.parent = null;
		}

		w.totalMargins = null;
	}
}
