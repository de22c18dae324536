package se.lanteno.dynapp.util;

import java.text.DecimalFormatSymbols;

import se.lanteno.dynapp.Localization;

public final class DecimalFormat {

	private DecimalFormat() {
	}

	/**
	 * Grouped, with at most two decimals, in the current locale: 1234.5 gives "1,234.5" in English.
	 */
	public static String format(double value) {
		return new java.text.DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Localization.instance().getLocale())).format(value);
	}
}
