/*
 * Lower-cases string values for the "lowercase" operation and returns any other value unchanged.
 */
package se.lanteno.dynapp.binder.operation;

import java.util.Set;

import org.json.JSONObject;

import se.lanteno.dynapp.util.SetUtil;

class LowerCaseOperation implements Operation {
	private final Set supportedOperations = SetUtil.with("lowercase");

	public Set supportedOperations() {
		return supportedOperations;
	}

	public Object perform(JSONObject operation, Object value) {
		if (value instanceof String) {
			// toLowerCase() with no argument uses the device's default locale, so results can vary
			// by locale.
			value = ((String) value).toLowerCase();
		}
		return value;
	}
}
