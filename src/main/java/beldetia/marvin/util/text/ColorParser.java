package beldetia.marvin.util.text;

import java.awt.Color;

/**
 * Converts color names of the text formats to colors.
 */
public class ColorParser {
	/**
	 * Parses a color given as "0xRRGGBB" or "#RRGGBB".
	 * @param s the color string
	 * @return the color
	 * @exception IllegalArgumentException if the string is not a color
	 */
	public static Color parseColor(final String s) {
		return Color.decode(s);
	}
}
