package beldetia.marvin.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Graphics utility functions.
 */
public class GraphicsUtil {
	/**
	 * Switches antialiasing on or off.
	 * @param g2 the graphics context
	 * @param on <b>true</b> to switch it on, <b>false</b> to switch it off
	 */
	public static void setAntialias(final Graphics2D g2, final boolean on) {
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, on
				? RenderingHints.VALUE_ANTIALIAS_ON
				: RenderingHints.VALUE_ANTIALIAS_OFF);
	}
}
