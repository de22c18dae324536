/*
 * Holds one view binding, built either from a JSON descriptor or from a view string and three JSON
 * objects: a target view, an optional attribute, and JSON sub-objects such as source, action and
 * parameter that ValueResolver later turns into values. The view string is split at its first
 * colon into view name and attribute. Each sub-object in a descriptor may be a nested object or a
 * string; a string is converted with ValueResolver.convertSourceFormat. Required keys come from
 * splitting "requirevalues" on "||" or "&&".
 */
package se.lanteno.dynapp;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.util.SetUtil;

public class Binding {

	private final String view;
	private JSONObject source;
	private JSONObject action;
	private JSONObject parameter;
	private JSONObject content;
	private JSONObject title;
	private JSONObject config;
	private String confirm;
	private String affinity;
	private String requireValues;
	private final String attribute;
	private final Set requireKeys;

	/**
	 * This constructor leaves confirm, affinity, requireValues, content, title and config null,
	 * and uses the shared empty set for requireKeys.
	 */
	public Binding(String viewAttribute, JSONObject source,
			JSONObject action, JSONObject parameter) {
		attribute = resolveAttribute(viewAttribute);
		view = resolveView(viewAttribute);
		this.source = source;
		this.action = action;
		this.parameter = parameter;
		this.requireKeys = Collections.EMPTY_SET;
	}
	
	/**
	 * Takes everything after the first colon, so "label:text" gives "text" and "a:b:c" gives
	 * "b:c"; with no colon, or with null, the attribute defaults to "value".
	 */
	private String resolveAttribute(String viewAttribute) {
		if (viewAttribute != null && viewAttribute.contains(":")) {
			return viewAttribute.substring(viewAttribute.indexOf(":")+1);
		} else {
			return "value";
		}
	}
	
	/**
	 * Takes the part before the first colon, so "label:text" gives "label"; without a colon the
	 * whole string is returned, and null stays null.
	 */
	private String resolveView(String viewAttribute) {
		if (viewAttribute != null && viewAttribute.contains(":")) {
			return viewAttribute.substring(0, viewAttribute.indexOf(":"));
		} else {
			return viewAttribute;
		}
	}


	public Binding(JSONObject jsonObject) {
		// optString returns an empty string for a missing key, which yields view "" and attribute
		// "value".
		String viewAttribute = jsonObject.optString("view");
		attribute = resolveAttribute(viewAttribute);
		view = resolveView(viewAttribute);
		affinity = jsonObject.optString("affinity");
		requireValues = jsonObject.optString("requirevalues");
		requireKeys = parseRequireKeys(requireValues);
		
		if (jsonObject.has("source")) {
			// getJSONObject throws when the value is not an object, for example a plain string, so
			// the catch converts the string form instead.
			try {
				this.source = jsonObject.getJSONObject("source");
			} catch (JSONException e) {
				this.source = ValueResolver.convertSourceFormat(jsonObject.optString("source"));
			}
		} else {
			// Only source gets an empty object when absent; action, parameter, config, content and
			// title stay null, and callers test them for null.
			this.source = new JSONObject(); // Empty source
		}
		// The null fallback keeps a missing "confirm" null, not an empty string.
		confirm = jsonObject.optString("confirm", null);
		if (jsonObject.has("action")) {
			try {
				this.action = jsonObject.getJSONObject("action");
			} catch (JSONException e) {
				this.action = ValueResolver.convertSourceFormat(jsonObject.optString("action"));
			}
		}
		if (jsonObject.has("parameter")) {
			try {
				this.parameter = jsonObject.getJSONObject("parameter");
			} catch (JSONException e) {
				this.parameter = ValueResolver.convertSourceFormat(jsonObject.optString("parameter"));
			}
		}
		if (jsonObject.has("config")) {
			try {
				this.config = jsonObject.getJSONObject("config");
			} catch (JSONException e) {
				this.config = ValueResolver.convertSourceFormat(jsonObject.optString("config"));
			}
		}
		if (jsonObject.has("content")) {
			try {
				this.content = jsonObject.getJSONObject("content");
			} catch (JSONException e) {
				this.content = ValueResolver.convertSourceFormat(jsonObject.optString("content"));
			}
		}
		if (jsonObject.has("title")) {
			try {
				this.title = jsonObject.getJSONObject("title");
			} catch (JSONException e) {
				this.title = ValueResolver.convertSourceFormat(jsonObject.optString("title"));
			}
		}
	}

	private Set parseRequireKeys(String requireValues) {
		// The regex splits on either "||" or "&&", so "a||b&&c" gives a, b and c; parts are not
		// trimmed, so "a || b" gives "a " and " b". An empty or missing value gives the shared
		// empty set.
		return TextUtils.isEmpty(requireValues) ? Collections.EMPTY_SET : SetUtil.with(requireValues.split("(\\|\\||\\&\\&)"));
	}

	public String getView() {
		return view;
	}

	public String getViewAttribute() {
		return attribute;
	}

	/**
	 * True for any attribute other than "value", so "label:text" is an attribute binding while
	 * "label" and "label:value" are not.
	 */
	public boolean isAttributeBinding() {
		return !"value".equals(attribute);
	}

	public JSONObject getSource() {
		return source;
	}

	public JSONObject getAction() {
		return action;
	}

	public JSONObject getParameter() {
		return parameter;
	}

	public JSONObject getContent() {
		return content;
	}

	public JSONObject getTitle() {
		return title;
	}

	public JSONObject getConfig() {
		return config;
	}

	public String getAffinity() {
		return affinity;
	}

	public String getRequireValues() {
		return requireValues;
	}
	
	public Set requireKeys() {
		return requireKeys;
	}

	/**
	 * @return the optional "confirm" value of the binding, or null if absent
	 */
	public String getConfirm() {
		return confirm;
	}
}
