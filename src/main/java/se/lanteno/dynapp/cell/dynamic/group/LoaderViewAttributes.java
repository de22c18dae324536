/*
 * Group attributes for a loader view. Besides the regular subviews, they keep two more child
 * lists: one for loading and one for errors.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoaderViewAttributes extends GroupViewAttributes {

	private JSONArray errorsubviews;
	private JSONArray loadingsubviews;

	public LoaderViewAttributes(Context context, JSONObject json) {
		super(context, json);

		// Missing arrays become empty ones, so the builder can pass them to addSubviews without
		// checking.
		errorsubviews = json.optJSONArray("errorsubviews");
		if (errorsubviews == null) {
			errorsubviews = new JSONArray();
		}
		loadingsubviews = json.optJSONArray("loadingsubviews");
		if (loadingsubviews == null) {
			loadingsubviews = new JSONArray();
		}
	}

	public JSONArray getLoadingsubviews() {
		return loadingsubviews;
	}

	public JSONArray getErrorsubviews() {
		return errorsubviews;
	}
}
