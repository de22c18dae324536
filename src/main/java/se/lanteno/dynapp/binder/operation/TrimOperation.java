/*
 * Strips leading and trailing whitespace from string values for the "trim" operation; other values
 * are returned unchanged.
 */
package se.lanteno.dynapp.binder.operation;

import java.util.Set;

import org.json.JSONObject;

import se.lanteno.dynapp.util.SetUtil;

class TrimOperation implements Operation {
	private final Set supportedOperations = SetUtil.with("trim");
	
	public TrimOperation() {
	}
	
	public Set supportedOperations() {
		return supportedOperations;
	}

	public Object perform(JSONObject operation, Object value) {
		if (value instanceof String) {
			// trim() drops characters up to U+0020 at both ends, so "  a b \n" becomes "a b".
			value = ((String) value).trim();
		}
		return value;
	}
}
