/*
 * Encodes strings in form-URL style with UTF-8 for the "urlencode" operation; other values, and
 * strings whose encoding throws, come back unchanged.
 */
package se.lanteno.dynapp.binder.operation;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONObject;

import se.lanteno.dynapp.util.SetUtil;

class URLEncodeOperation implements Operation {
	private static final String TAG = URLEncodeOperation.class.getSimpleName();
	private final Set supportedOperations = SetUtil.with("urlencode");
	
	public URLEncodeOperation() {
	}
	
	public Set supportedOperations() {
		return supportedOperations;
	}
	
	public Object perform(JSONObject operation, Object value) {
		if (value instanceof String) {
			try {
				// Spaces become plus signs and reserved characters become percent escapes, so "a
				// b!" becomes "a+b%21".
				value = URLEncoder.encode(((String) value), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.d(TAG, "Failed to encode encode value "+value, e);
			}
		}
		return value;
	}
}
