package se.lanteno.dynapp.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONUtil {

	private JSONUtil() {
	}

	/**
	 * The array at a dotted key path such as "result.items", or null when the object is null or
	 * the path holds no array.
	 */
	public static JSONArray getJSONArray(JSONObject json, String keyPath) {
		String[] keys = keyPath.split("\\.");
		json = parent(json, keys);
		return json != null ? json.optJSONArray(keys[keys.length - 1]) : null;
	}

	/**
	 * The value at a dotted key path such as "account.name" as a string, or "" when the object is
	 * null or the path holds nothing.
	 */
	public static String getString(JSONObject json, String keyPath) {
		String[] keys = keyPath.split("\\.");
		json = parent(json, keys);
		return json != null ? json.optString(keys[keys.length - 1]) : "";
	}

	private static JSONObject parent(JSONObject json, String[] keys) {
		for (int i = 0; json != null && i < keys.length - 1; i++) {
			json = json.optJSONObject(keys[i]);
		}
		return json;
	}

	/**
	 * A new object with the keys of both, where primary wins. Objects found under the same key in
	 * both are merged the same way. Neither argument is changed; a null one counts as empty.
	 */
	public static JSONObject merge(JSONObject primary, JSONObject base) {
		JSONObject result = new JSONObject();
		try {
			for (JSONObject source : new JSONObject[] { base, primary }) {
				if (source == null) {
					continue;
				}
				Iterator<String> keys = source.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object value = source.get(key);
					Object existing = result.opt(key);
					if (source == primary && value instanceof JSONObject && existing instanceof JSONObject) {
						value = merge((JSONObject) value, (JSONObject) existing);
					}
					result.put(key, value);
				}
			}
		} catch (JSONException e) {
			// Keys come from the objects themselves, so this cannot happen.
		}
		return result;
	}

	/**
	 * A new array of the objects sorted ascending by an int field (0 when missing); equal values
	 * keep their order. Throws when an element is no object.
	 */
	public static JSONArray integerSort(JSONArray array, final String key) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Integer.compare(a.optInt(key), b.optInt(key));
			}
		});
		return new JSONArray(list);
	}
}
