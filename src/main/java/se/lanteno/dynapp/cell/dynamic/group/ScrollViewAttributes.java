/*
 * Group attributes for scroll views. They read the scroll direction and allow no more than one
 * child.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.widget.LinearLayout;

import org.json.JSONObject;

import se.lanteno.dynapp.cell.dynamic.InvalidCellConfigurationException;

public class ScrollViewAttributes extends GroupViewAttributes {

	private final int orientation;

	public ScrollViewAttributes(Context context, JSONObject json) throws InvalidCellConfigurationException {
		super(context, json);
		// Only "horizontal" selects horizontal. A missing value or any other value means vertical,
		// the reverse of the linear default.
		if ("horizontal".equals(json.optString("orientation", null))) {
			orientation = LinearLayout.HORIZONTAL;
		} else {
			orientation = LinearLayout.VERTICAL;
		}
		// super has already turned a missing array into an empty one, so zero or one subview
		// passes and two or more throw.
		if (getSubviews().length() > 1) {
			throw new InvalidCellConfigurationException("ScrollViews can not have more then one subview");
		}
	}

	public int getOrientation() {
		return orientation;
	}

}
