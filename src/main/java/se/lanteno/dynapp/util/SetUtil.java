package se.lanteno.dynapp.util;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SetUtil {

	private SetUtil() {
	}

	/**
	 * A modifiable set of the values, in the given order.
	 */
	public static Set<String> with(String... values) {
		return new LinkedHashSet<String>(Arrays.asList(values));
	}
}
