/*
 * Dispatches named value operations. A single shared instance maps each operation name to the
 * Operation that declared it, and perform reads the "operation" field of a JSON step to pick the
 * handler. performAll chains steps so each result feeds the next; a step that is missing, unknown
 * or unreadable is logged and skipped, leaving the value as it was.
 */
package se.lanteno.dynapp.binder.operation;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValueOperation implements Operation {
	public static final String TAG = ValueOperation.class.getSimpleName();
	private static final ValueOperation instance = new ValueOperation();
	
	/**
	 * Keyed by operation name; registering a name twice keeps the later handler.
	 */
	private Map operations = new HashMap();

	private ValueOperation() {
		register(new LowerCaseOperation());
		register(new UpperCaseOperation());
		register(new TrimOperation());
		register(new Base64EncodeOperation());
		register(new Base64DecodeOperation());
		register(new URLEncodeOperation());
		register(new URLDecodeOperation());
	}
	
	public static ValueOperation getInstance() {
		return instance;
	}

	public void register(Operation operation) {
		for(String operationName : (Set<String>) operation.supportedOperations()) {
			operations.put(operationName, operation);
		}
	}

	public Set supportedOperations() {
		return operations.keySet();
	}
	
	public Object perform(JSONObject operationJson, Object value) {
		try {
			String operationName = operationJson.getString("operation");
			Operation operation = (Operation) operations.get(operationName);
			if (operation != null) {
				value = operation.perform(operationJson, value);
			} else {
				Log.w(TAG, "Unsupported operation "+operationName);
			}
		} catch (JSONException e) {
			Log.e(TAG, "Operation undefined in "+operationJson, e);
		}
		return value;
	}

	public Object performAll(JSONArray operations, Object value) {
		for(int i=0; i < operations.length(); i++) {
			try {
				// For example, [{"operation":"trim"},{"operation":"uppercase"}] turns " ab " into
				// "AB".
				value = perform(operations.getJSONObject(i), value);
			} catch (JSONException e) {
				Log.e(TAG, "");
			}
		}
		return value;
	}
}
