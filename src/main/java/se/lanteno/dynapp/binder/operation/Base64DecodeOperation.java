/*
 * Decodes a Base64 string into UTF-8 text for the "base64decode" operation; any non-string value
 * passes through unchanged, and a charset failure is logged and leaves the input as it was.
 */
package se.lanteno.dynapp.binder.operation;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Set;

import org.json.JSONObject;

import se.lanteno.dynapp.util.SetUtil;

class Base64DecodeOperation implements Operation {
	private static final String TAG = Base64DecodeOperation.class.getSimpleName();
	private final Set supportedOperations = SetUtil.with("base64decode");
	
	public Base64DecodeOperation() {
	}
	
	public Set supportedOperations() {
		return supportedOperations;
	}
	
	public Object perform(JSONObject operation, Object value) {
		if (value instanceof String) {
			try {
				// The decoded bytes are read as UTF-8, so "aGk=" becomes "hi".
				value = new String(Base64.decode((String) value, Base64.NO_WRAP), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "Could not decode value: "+value, e);
			}
		}
		return value;
	}
}
