/*
 * Builds LinearLayout params for children of a linear group, adding a layout weight to the shared
 * gravity and margins.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.widget.LinearLayout;

import org.json.JSONObject;

class LinearChildAttributes extends BaseChildAttributes {

	private final int weight;

	public LinearChildAttributes(Context context, JSONObject json) {
		super(context, json);
		// Weight defaults to 0, which gives the child no share of any extra space.
		weight = json.optInt("weight", 0);
	}

	@Override
	public LinearLayout.LayoutParams createLayoutParams(Context context) {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, 0);
		update(p);
		p.gravity = getGravity();
		p.weight = weight;
		return p;
	}

}
