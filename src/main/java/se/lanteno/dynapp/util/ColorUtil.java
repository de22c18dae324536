package se.lanteno.dynapp.util;

public final class ColorUtil {

	private ColorUtil() {
	}

	/**
	 * The color with its alpha (0-255) replaced: 0xff102030 with 0x8a gives 0x8a102030.
	 */
	public static int replaceAlpha(int color, int alpha) {
		return (color & 0x00ffffff) | (alpha << 24);
	}
}
