package se.lanteno.dynapp.util;

import java.util.Locale;

public final class TextUtil {

	private TextUtil() {
	}

	/**
	 * For example 512 gives "512 B" and 1572864 gives "1.5 MB".
	 */
	public static String readableSize(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		int exponent = (int) (Math.log(bytes) / Math.log(1024));
		return String.format(Locale.US, "%.1f %cB", bytes / Math.pow(1024, exponent), "KMGTPE".charAt(exponent - 1));
	}

	/**
	 * "svenska" gives "Svenska"; null and "" are returned as they are.
	 */
	public static String capitalizeFirstLetter(String text) {
		if (text == null || text.isEmpty()) {
			return text;
		}
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}
}
