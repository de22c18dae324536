/*
 * Group attributes for linear layouts. They add an orientation read from the JSON, which apply
 * sets on the view.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.json.JSONObject;

import se.lanteno.dynapp.Theme;

public class LinearViewAttributes extends GroupViewAttributes {

	private final int orientation;

	public LinearViewAttributes(Context context, JSONObject json) {
		super(context, json);
		// Only the exact string "vertical" selects vertical. A missing value or any other value
		// gives horizontal.
		if ("vertical".equals(json.optString("orientation", null))) {
			orientation = LinearLayout.VERTICAL;
		} else {
			orientation = LinearLayout.HORIZONTAL;
		}
	}

	@Override
	public void apply(View view, ViewGroup.LayoutParams params, Theme theme) {
		super.apply(view, params, theme);
		// The type check runs after the base attributes have been applied. A view that is not a
		// LinearLayout raises a RuntimeException.
		if (!(view instanceof LinearLayout)) {
			throw new RuntimeException("Can not apply "
					+ LinearViewAttributes.class.getSimpleName() + " to " + view);
		}
		((LinearLayout) view).setOrientation(orientation);
	}

}
