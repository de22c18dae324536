/*
 * Builds FrameLayout params for a scroll group's single child from the shared margins and gravity,
 * setting the gravity after the params are created.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.widget.FrameLayout;

import org.json.JSONObject;

class ScrollChildAttributes extends BaseChildAttributes {

	public ScrollChildAttributes(Context context, JSONObject json) {
		super(context, json);
	}

	@Override
	public FrameLayout.LayoutParams createLayoutParams(Context context) {
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(0, 0);
		update(p);
		p.gravity = getGravity();
		return p;
	}

}
