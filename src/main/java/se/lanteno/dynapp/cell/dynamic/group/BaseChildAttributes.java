/*
 * Parses where a child sits inside a group view, from its position keywords and its margins, and
 * hands these to subclasses that build concrete layout params. The constructor converts the
 * margins from dp to pixels once, so update can copy them straight into any MarginLayoutParams.
 * Each subclass's createLayoutParams combines update with getGravity.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import org.json.JSONObject;

import se.lanteno.dynapp.UI;

public abstract class BaseChildAttributes implements ChildAttributes {

	private static int DEFAULT_GRAVITY = Gravity.LEFT | Gravity.TOP;

	private int gravity;
	private int marginTop;
	private int marginBottom;
	private int marginLeft;
	private int marginRight;

	public BaseChildAttributes(Context context, JSONObject json) {
		// optString returns an empty string when position is missing, so resolveGravity falls back
		// to the default of left and top.
		gravity = resolveGravity(json.optString("position"));

		// A margin object sets each side separately, and a missing side is 0 dp. A plain number
		// sets all four sides to that value.
		JSONObject margin = json.optJSONObject("margin");
		if (margin != null) {
			marginTop = UI.dpToPx(context, margin.optDouble("top", 0));
			marginBottom = UI.dpToPx(context, margin.optDouble("bottom", 0));
			marginLeft = UI.dpToPx(context, margin.optDouble("left", 0));
			marginRight = UI.dpToPx(context,margin.optDouble("right", 0));
		} else {
			// -1 marks an absent number, so a literal margin of -1 also leaves every margin at 0.
			double marginAll = json.optDouble("margin", -1);
			if (marginAll != -1) {
				marginTop = marginBottom = marginLeft = marginRight = UI.dpToPx(context, marginAll);
			}
		}

	}

	/**
	 * Example: "bottom center_horizontal" yields BOTTOM | CENTER_HORIZONTAL. Unknown words are
	 * ignored, so a string made only of unknown words gives 0 rather than the default.
	 */
	public static int resolveGravity(String value) {
		if (TextUtils.isEmpty(value)) {
			return DEFAULT_GRAVITY;
		}

		int gravity = 0;
		// Words are split on single spaces only; an empty piece from a double space matches
		// nothing and is skipped.
		for (String part : value.split(" ")) {
			if ("top".equals(part)) {
				gravity |= Gravity.TOP;
			} else if ("bottom".equals(part)) {
				gravity |= Gravity.BOTTOM;
			} else if ("left".equals(part)) {
				gravity |= Gravity.LEFT;
			} else if ("right".equals(part)) {
				gravity |= Gravity.RIGHT;
			} else if ("center_horizontal".equals(part)) {
				gravity |= Gravity.CENTER_HORIZONTAL;
			} else if ("center_vertical".equals(part)) {
				gravity |= Gravity.CENTER_VERTICAL;
			} else if ("center".equals(part)) {
				gravity |= Gravity.CENTER;
			}
		}
		return gravity;
	}

	public int getGravity() {
		return gravity;
	}

	public void update(ViewGroup.MarginLayoutParams params) {
		params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
	}

}
