/*
 * Turns a raw view config into its final form before it is stored. It replaces an "import" node
 * with the layout fetched by the ViewImporter. It then merges in the templates named in its
 * "class" attribute, and repeats this for every entry under the subview keys. The template map is
 * shared with its caller, and each call returns the resulting JSONObject.
 */
package se.lanteno.dynapp.cell.dynamic;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.util.JSONUtil;
import se.lanteno.dynapp.util.SetUtil;

public class LayoutPreprocessor {
	private final ViewImporter importer;
	private final Map templateCollection;
	private static final String TAG = LayoutPreprocessor.class.getSimpleName();
	
	public LayoutPreprocessor(ViewImporter importer, Map templateCollection){
		this.importer = importer;
		this.templateCollection = templateCollection;
	}
	
	/**
	 * Any InvalidCellConfigurationException raised by a nested subview passes up and fails the
	 * whole top-level view.
	 */
	public JSONObject prepare(JSONObject viewConfig) throws InvalidCellConfigurationException {
		if ("import".equals(viewConfig.optString("type"))){
			try {
				Log.d(TAG, "Importing: " + viewConfig.optString("layout"));
				// The imported layout is not checked again for "import", but its classes and
				// subviews are still processed below.
				viewConfig = importer.getLayout(viewConfig.optString("layout"));
			} catch (ViewInflateException e) {
				throw new InvalidCellConfigurationException("Could not import layout", e);
			}
		}
		viewConfig = applyClasses(viewConfig);
		for(final String subviewKey : (Set<String>) subviewKeys()){
			final JSONArray subviews = viewConfig.optJSONArray(subviewKey);
			if (subviews != null){
				final JSONArray preparedSubviews = new JSONArray();
				// A subview entry that is not an object is logged and dropped, so the rebuilt
				// array can be shorter than the original.
				for (int i=0; i<subviews.length(); i++){
					try {
						final JSONObject subview = subviews.getJSONObject(i);
						preparedSubviews.put(prepare(subview));
					} catch (JSONException e) {
						Log.e(TAG, "Failed to resolve subview", e);
					}
				}
				try {
					viewConfig.put(subviewKey, preparedSubviews);
				} catch (JSONException e) {
					Log.e(TAG, "Failed to update subviews", e);
				}
			}
		}
		return viewConfig;
	}

	/**
	 * The "class" value is split on single spaces. For "class": "title bold", the template "title"
	 * updates the merged object first and "bold" second. Names with no template are logged and
	 * skipped. The combined template values are then merged with the view's own config through
	 * JSONUtil.merge.
	 */
	private JSONObject applyClasses(JSONObject viewConfig) {
		final String classes = viewConfig.optString("class", null);
		if (!TextUtils.isEmpty(classes)){
			final String[] cs = classes.split(" ");
			final JSONObject merged = new JSONObject();
			for(final String c : cs){
				final ViewTemplate class_ = (ViewTemplate) templateCollection.get(c);
				if (class_ != null){
					class_.update(merged);
				} else {
					Log.w(TAG, "No class defined for " + c);
				}
			}
			viewConfig = JSONUtil.merge(viewConfig, merged);
		}
		return viewConfig;
	}

	/**
	 * These are the three keys whose arrays are treated as child views and prepared recursively.
	 */
	private static Set subviewKeys() {
		return SetUtil.with(new String[]{"subviews", "errorsubviews", "loadingsubviews"});
	}
}
