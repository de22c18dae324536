/*
 * Places children of a menu anchor group in a FrameLayout, using the shared gravity and margins.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;

class ContextMenuChildAttributes extends BaseChildAttributes {

	public ContextMenuChildAttributes(Context context, JSONObject json) {
		super(context, json);
	}

	@Override
	public ViewGroup.MarginLayoutParams createLayoutParams(Context context) {
		// Width and height start at 0 by 0; this object supplies only gravity and margins.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(0, 0, getGravity());
		update(p);
		return p;
	}

}
