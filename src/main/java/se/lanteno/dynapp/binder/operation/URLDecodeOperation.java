/*
 * Decodes form-URL-encoded strings as UTF-8 for the "urldecode" operation; non-string values, and
 * strings whose decoding throws, are returned as given.
 */
package se.lanteno.dynapp.binder.operation;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Set;

import org.json.JSONObject;

import se.lanteno.dynapp.util.SetUtil;

class URLDecodeOperation implements Operation {
	private static final String TAG = URLDecodeOperation.class.getSimpleName();
	private final Set supportedOperations = SetUtil.with("urldecode");
	
	public URLDecodeOperation() {
	}
	
	public Set supportedOperations() {
		return supportedOperations;
	}
	
	public Object perform(JSONObject operation, Object value) {
		if (value instanceof String) {
			try {
				// Plus signs become spaces and percent escapes become bytes, so "a+b%21" becomes
				// "a b!".
				value = URLDecoder.decode(((String) value), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.d(TAG, "Failed to decode value "+value, e);
			}
		}
		return value;
	}
}
