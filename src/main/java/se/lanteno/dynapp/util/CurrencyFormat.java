package se.lanteno.dynapp.util;

import java.text.NumberFormat;
import java.util.Currency;

import se.lanteno.dynapp.Localization;

public final class CurrencyFormat {

	private CurrencyFormat() {
	}

	/**
	 * Formats the amount in the currency (ISO 4217 code) for the current locale, e.g. "SEK" and 10.5
	 * give "10,50 kr" in Swedish. An unknown code throws NumberFormatException.
	 */
	public static String format(String currencyCode, Double amount) {
		NumberFormat format = NumberFormat.getCurrencyInstance(Localization.instance().getLocale());
		try {
			format.setCurrency(Currency.getInstance(currencyCode));
		} catch (IllegalArgumentException e) {
			throw new NumberFormatException("Unknown currency " + currencyCode);
		}
		return format.format(amount);
	}
}
