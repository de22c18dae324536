/*
 * Builds FrameLayout params for children placed in any of a loader's three containers, using the
 * shared gravity and margins and a starting size of 0 by 0.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.widget.FrameLayout;

import org.json.JSONObject;

class LoaderChildAttributes extends BaseChildAttributes {

	public LoaderChildAttributes(Context context, JSONObject json) {
		super(context, json);
	}

	@Override
	public FrameLayout.LayoutParams createLayoutParams(Context context) {
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(0, 0, getGravity());
		update(p);
		return p;
	}

}
