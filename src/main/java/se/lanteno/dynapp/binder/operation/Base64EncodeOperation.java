/*
 * Encodes a value as a single-line Base64 string for the "base64encode" operation. A Content is
 * encoded through its JSON object text, a ContentList through its JSON array text, and a String
 * through its own bytes; any other value is returned untouched.
 */
package se.lanteno.dynapp.binder.operation;

import android.util.Base64;
import android.util.Log;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.util.SetUtil;

class Base64EncodeOperation implements Operation {
	private static final String TAG = Base64EncodeOperation.class.getSimpleName();
	private final Set supportedOperations = SetUtil.with("base64encode");
	
	public Base64EncodeOperation() {
	}
	
	public Set supportedOperations() {
		return supportedOperations;
	}
	
	public Object perform(JSONObject operation, Object value) {
		if (value instanceof Content) {
			try {
				// If the JSON conversion throws, the error is logged and the original Content is
				// returned unencoded.
				value = Base64.encodeToString(((Content)value).toJson().toString().getBytes(), Base64.NO_WRAP);
			} catch (JSONException e) {
				Log.e(TAG, "Could not encode value "+value, e);
			}
		} else if (value instanceof ContentList) {
			value = Base64.encodeToString(((ContentList)value).toJsonArray().toString().getBytes(), Base64.NO_WRAP);
		} else if (value instanceof String) {
			value = Base64.encodeToString(((String) value).getBytes(), Base64.NO_WRAP);
		}
		return value;
	}
}
