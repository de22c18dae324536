/*
 * Common attributes for view groups. On top of the base view attributes, it resolves automatic
 * width and height and keeps the JSON array of child descriptions that builders loop over.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import org.json.JSONArray;
import org.json.JSONObject;

import se.lanteno.dynapp.cell.dynamic.ViewAttributes;

abstract class GroupViewAttributes extends ViewAttributes {

	private JSONArray subviews;

	public GroupViewAttributes(Context context, JSONObject json) {
		super(context, json);
		if (getHeight() == -3) {
			//If using automatic height it defaults to the systems default text size
			TypedValue typedValue = new TypedValue();
			int[] textSizeAttr = new int[]{android.R.attr.textSize};
			TypedArray a = context.obtainStyledAttributes(typedValue.data, textSizeAttr);
			// If the theme defines no text size, the height becomes -1.
			setHeight(a.getDimensionPixelSize(0, -1));
			a.recycle();
		}
		// Automatic width fills the parent.
		if (getWidth() == -3) {
			setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		}
		subviews = json.optJSONArray("subviews");
		// A missing subviews array becomes an empty one, so callers can loop over it without a
		// null check.
		if (subviews == null) {
			subviews = new JSONArray();
		}
	}

	public JSONArray getSubviews() {
		return subviews;
	}

}
