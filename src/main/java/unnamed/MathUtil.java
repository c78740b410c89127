package unnamed;

import java.io.DataInputStream;

/**
 * Utility class for Math operations.
 */
public final class MathUtil {
	
	/**
	 * Keep Maths pure.
	 */
	private MathUtil() { }

	/**
	 * The Sine turn, used in calculations.
	 */
	public static int quarterTurnValue;

	/**
	 * The sine values for 0 to 90 degrees, loaded from the /sin resource.
	 */
	private static final int[] sinTable = new int[91];

	static {
		try {
			DataInputStream s = new DataInputStream(Env.openResource("/sin"));
			// set the sine turn
			quarterTurnValue = s.readUnsignedShort();
			for (int i = 1; i < 90; i++) {
				sinTable[i] = s.readUnsignedShort();
			}
			sinTable[90] = quarterTurnValue;
			// If the resource is missing or short, quarterTurnValue and the unread entries stay 0.
			s.close();
		} catch (Exception e) {
			// the table is left incomplete
		}
	}

	/**
	 * Gets the sine value for an angle, scaled by {@link #quarterTurnValue}.
	 * @param angle the angle, in degrees
	 * @return the scaled sine
	 */
	public static int sin( int angle ) {
		int m = 1;
		// A negative angle is mirrored because sine is odd. Angles over 180 flip the sign, and
		// angles over 90 are folded, so sin(210) = -sin(30).
		if ( angle < 0 ) {
			m = -1;
			angle = -angle;
		}
		if ( angle > 360 ) {
			// Exactly 360 is not reduced here. It passes the later checks as 360 - 180 = 180 and
			// then folds to 0.
			angle = angle % 360;
		}
		if ( angle > 180 ) {
			m = -m;
			angle = angle - 180;
		}
		if ( angle > 90 ) {
			angle = 180 - angle;
		}
		return m * sinTable[ angle ];
	}

	/**
	 * Parses a string to a number.  A sane replacement
	 * for {@link Integer#parseInt(String)}.
	 * @param value the value to parse
	 * @return that value in <em>int</em>, or 0 if failed.
	 */
	public static int parseIntOrZero( String value ) {
		int i = 0;
		try {
			// Null or malformed input yields 0, so 0 cannot be told apart from a failure.
			i = Integer.parseInt( value );
		} catch (Exception e) { }

		return i;
	}

	/**
	 * Breaks a string into a list.
	 * 
	 * @return a list containing the split fields
	 */
	public static ObjectList split( String source, String delimiter ) {
		// use a vector to hold the split tokens
		ObjectList v = new ObjectList();
		int offset = 0;
		int last = source.length();
		int ind;
		// Empty fields between delimiters are kept. A delimiter at the very end adds no trailing
		// field, so "a,b," splits into two fields.
		while ( offset < last ) {
			ind = source.indexOf( delimiter, offset );
			if ( ind == -1 ) {
				break;
			} else {
				v.add( source.substring( offset, ind ) );
				offset = ind + delimiter.length();
			}
		}
		// no trailing empty field
		if ( offset < last ) {
			v.add( source.substring( offset ) );
		}
		return v;
	}

}
