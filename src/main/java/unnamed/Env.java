/*
 * Collects platform facts, localized strings and a debug log in shared static state. `init` reads
 * the `microedition.platform` property and turns prefix matches into bits in `capabilityBits`,
 * which `hasFlag` then answers for the rest of the program. The static initializer loads the
 * `/lang` resource into `strings` before `getString` is used. Every log call ends in `appendLog`,
 * which keeps a bounded in-memory list and, while `pendingSave` is set, writes the whole list to
 * storage after each line.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;

import velvanix.Velvanix;

/**
* Execution environment information.
*
*/
public final class Env {

	/**
	 * Maximum number of lines kept in `log`; `appendLog` drops the oldest line once this is
	 * reached, and a value of 0 or less turns the trimming off.
	 */
	public static int logCapacity = 200;

	public static ObjectList log = new ObjectList(logCapacity);
	/**
	 * Set by `init` when the application property "savelog" exists; while true, each appended log
	 * line rewrites the entire log to the "log" store.
	 */
	public static boolean pendingSave = false;

	public static int alphaLevels;

	/**
	 * Stays 0 unless `init` sees a matching platform prefix: 4 for NokiaN80, N93 and N71, and 2
	 * for Nokia3250.
	 */
	public static int screenVariant;

	public static final int DEBUG_TO_SYSOUT = 1;
	public static final int MLET_APPLET = 2;

	public static final int NEED_PREGRAY_ICONS = 3;

	public static final int IS_PENINSULA2 = 8;

	public static final int HAS_CELLID = 9;

	public static final int SWAP_SOFT_KEYS = 10;
	public static final int WIDE_SCREEN = 11;

	public static final int SLOW_PAINT = 12;

	public static final int NO_CREATIVE_SRC = 16;

	public static final int IS_SONYERICSSON = 17;

	public static final int IS_INTENT_JTE = 18;

	public static final int IS_NOKIA7710 = 19;

	public static final int IS_SIEMENS = 20;

	public static final int IS_BLACKBERRY = 21;

	public static final int FORCE_SMALL_FONTS = 22;

	public static final int IS_L6X0 = 23;

	/**
	 * Eight 32-bit words, so flag numbers 0 to 255 fit; the flag constants above all lie in word
	 * 0.
	 */
	private static final int[] capabilityBits = new int[8];

	private Env() {}

	/**
	 * Each flag is decided from platform-name prefixes, and later steps may overwrite earlier
	 * ones, so the order of these checks matters.
	 */
	public static void init(Velvanix app, Display display) {
		alphaLevels = display.numAlphaLevels();

		if (app.getAppProperty("savelog") != null)
			pendingSave = true;

		// startup environment hints
		String me = System.getProperty("microedition.platform");
		// A missing platform property is treated as plain "j2me", which turns on console logging
		// below.
		if (me == null)
			me = "j2me";

		setFlag(DEBUG_TO_SYSOUT, "j2me".equals(me));
        // Logged only after DEBUG_TO_SYSOUT has been decided, so on a plain "j2me" platform the
        // name also reaches the console.
        logWarn(me);

        boolean hasCellId;
		// On a plain "j2me" platform, 4 alpha levels enable HAS_CELLID; otherwise it depends
		// on the CellID property.
		if ("j2me".equals(me) && alphaLevels == 4)
			hasCellId = true;
		else
        hasCellId = System.getProperty("CellID") != null;
		setFlag(HAS_CELLID, hasCellId);

		if (me.equals("j2me/applet")) {
			setFlag(DEBUG_TO_SYSOUT, true);
			setFlag(MLET_APPLET, true);
		}

		// Passing the boolean both sets and clears, so a second call to `init` leaves no stale
		// value behind for this flag, SLOW_PAINT or IS_L6X0.
		setFlag(NEED_PREGRAY_ICONS, me.startsWith("Nokia"));
		if (me.startsWith("Nokia9500") || me.startsWith("Nokia9300")
				|| me.startsWith("NokiaE-90") || me.startsWith("NokiaE90")) {
			setFlag(IS_PENINSULA2, true);
			setFlag(WIDE_SCREEN, true);
		}

		// Prefixes may overlap between checks: "NokiaN80" gets both FORCE_SMALL_FONTS here and
		// screenVariant 4 below.
		if (me.startsWith("NokiaN80") || me.startsWith("NokiaN90")
				|| me.startsWith("NokiaE60") || me.startsWith("NokiaE70")
				|| me.startsWith("NokiaN73"))
			setFlag(FORCE_SMALL_FONTS, true);

		if (me.startsWith("NokiaN80") || me.startsWith("NokiaN93")
				|| me.startsWith("NokiaN71"))
			screenVariant = 4;

		if (me.startsWith("Nokia3250"))
			screenVariant = 2;

		if (me.startsWith("SonyEricssonW550i"))
			setFlag(NO_CREATIVE_SRC, true);

		if (me.startsWith("SonyEricsson")) {
			setFlag(IS_SONYERICSSON, true);
			setFlag(SWAP_SOFT_KEYS, true);
		}

		if (me.startsWith("intent JTE"))
			setFlag(IS_INTENT_JTE, true);

		if (me.startsWith("Nokia7710")) {
			setFlag(IS_NOKIA7710, true);
			setFlag(WIDE_SCREEN, true);
		}

		if (me.startsWith("CX65") || me.startsWith("SIE-EL")
				|| me.startsWith("BENQ-EF"))
			setFlag(IS_SIEMENS, true);

		if (me.startsWith("RIM Wireless"))
			setFlag(IS_BLACKBERRY, true);

		setFlag(SLOW_PAINT, me.startsWith("Nokia6600") ||
				me.startsWith("Nokia7610"));
		setFlag(IS_L6X0, me.startsWith("VS")
				|| me.startsWith("SA")
				|| me.startsWith("MX"));

		// Must come after HAS_CELLID is set above; with it set, SWAP_SOFT_KEYS is turned on as
		// well.
		if (hasFlag(HAS_CELLID))
			setFlag(SWAP_SOFT_KEYS, true);
	}

	/**
	 * The flag number picks a word and a bit within it; for SLOW_PAINT (12) that is word 0, mask 1
	 * << 12 = 4096.
	 */
	private static void setFlag(int bit, boolean value) {
		if (value)
			capabilityBits[bit / 32] |= (1 << (bit % 32));
		else
			capabilityBits[bit / 32] &= ~(1 << (bit % 32));
	}

	public static boolean hasFlag(int bit) {
		return (capabilityBits[bit / 32] & (1 << (bit % 32))) != 0;
	}


	/* Localization support. */

	private static String[] strings = null;
	private static final Hashtable stringMap = new Hashtable();

	/**
	 * Returns the placeholder "~" plus the id, such as "~28", when no array form of `/lang` was
	 * loaded or the id lies past its end. When `/lang` uses the map form, `strings` stays null, so
	 * every id yields a placeholder.
	 */
	public static String getString(int id) {
		if (strings != null && id < strings.length)
			return strings[id];
		else
			return "~" + id;
	}

	// logging functions
	private static final Calendar calendar = Calendar.getInstance();
	private static final Date date = new Date();
	private static final StringBuffer lineBuffer = new StringBuffer(200);

	public static final void logInfo(String s) {
		appendLog(s);
	}

	public static final void logWarn(String s) {
		appendLog(s);
	}

	public static final void logError(String s) {
		appendLog(s);
	}

	public static final void logException(String s, Throwable e) {
		appendLog(s + ":" + e);
		e.printStackTrace();
	}

	/**
	 * Synchronized because the shared `lineBuffer`, `date` and `calendar` are reused for every
	 * line. Calendar.HOUR is the 12-hour field, so 9:05:07 becomes "09:05:07: " before the
	 * message.
	 */
	private static final synchronized void appendLog(String str) {
		// print hh:mm:ss
		lineBuffer.setLength(0);
		Calendar c = calendar;
		long tick = System.currentTimeMillis();
		date.setTime(tick);
		c.setTime(date);
		if (c != null) {
			int value = c.get(Calendar.HOUR);
			if (value < 10)
				lineBuffer.append('0');
			lineBuffer.append(value);
			lineBuffer.append(':');
			value = c.get(Calendar.MINUTE);
			if (value < 10)
				lineBuffer.append('0');
			lineBuffer.append(value);
			lineBuffer.append(':');
			value = c.get(Calendar.SECOND);
			if (value < 10)
				lineBuffer.append('0');
			lineBuffer.append(value);
		} else {
			lineBuffer.append("null");
		}

		lineBuffer.append(':');
		lineBuffer.append(' ');
		lineBuffer.append(str);

		// The flag is checked on each call, so console output follows the current setting.
		if (hasFlag(DEBUG_TO_SYSOUT))
			System.out.println(lineBuffer.toString());

		// simple ring buffer
		if (logCapacity > 0 && log.size >= logCapacity)
			log.removeAt(0);

		// The trimming just above keeps the size at most `logCapacity`; with 200, the 201st line
		// evicts the first.
		log.add(lineBuffer.toString());
		if (pendingSave)
			saveLog();
	}

	/**
	 * Writes the line count as an int, then each line as UTF, into one buffer that is stored under
	 * "log".
	 */
	private static void saveLog() {
		// Cleared first so that `logError` or `logWarn` calls made while saving append normally
		// without starting another save; the `finally` block sets it again whatever the outcome.
		pendingSave = false;
		try {
			ByteStore buf = new ByteStore();
			DataOutputStream stream = buf.getDataStream();
			int count = log.size;
			stream.writeInt(count);
			for (int i = 0; i < count; ++i)
				stream.writeUTF((String) log.get(i));

			if (!Storage.writeStore("log", buf))
				Env.logError("saving of debug log failed");

		} catch (Exception e) {
			Env.logWarn("while saving debug log got " + e);
		} finally {
			pendingSave = true;
		}
	}

	/* Utility methods. */

	/** Opens the named resource; returns null if the name is null. */
	public static InputStream openResource(String name) {
		if (name == null)
			return null;

		InputStream in;
		// When `Velvanix.openOverrideStream` yields a stream, it is returned whatever name was
		// requested.
		if ((in = Velvanix.openOverrideStream()) != null)
			return in;
		else
			return owner.getResourceAsStream(name);
	}

	// this is for convenience: to make resource opening
	// load from the application jar file
	private static final Class owner = new Env().getClass();

	static {
		// Static initializers run in textual order, so this block must stay after `owner`,
		// `strings` and the logging fields it uses through `openResource` and `logError`. The file
		// holds a boolean form flag, an unsigned short count, then either key/value UTF pairs or
		// plain UTF strings.
		try {
			InputStream is = openResource("/lang");
			if (is != null) {
				DataInputStream dis = new DataInputStream(is);
				boolean useMap = dis.readBoolean();
				int count = dis.readUnsignedShort();
				// In the map form, pairs go into `stringMap` and `strings` is left null.
				if (!useMap)
					strings = new String[count];
				for (int i = 0; i < count; ++i) {
					if (useMap)
						stringMap.put(dis.readUTF(), dis.readUTF());
					else
						strings[i] = dis.readUTF();
				}
				dis.close();
			}
		} catch (IOException ex) {
			Env.logError("Say: " + ex);
			// An empty array after a read error makes every `getString` call return its "~id"
			// placeholder.
			strings = new String[0];
		}
	}

}
