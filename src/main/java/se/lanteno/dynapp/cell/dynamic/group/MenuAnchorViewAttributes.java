/*
 * Group attributes for a menu anchor. They add a menu width, which apply hands to the MenuAnchor
 * view.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.UI;

public class MenuAnchorViewAttributes extends GroupViewAttributes {

	private int menuWidth;

	public MenuAnchorViewAttributes(Context context, JSONObject json) {
		super(context, json);

		// The width is read as whole dp from layout.menuwidth and converted to pixels. Without a
		// layout object or that key, it is 200 dp.
		JSONObject layout = json.optJSONObject("layout");
		if (layout != null) {
			menuWidth = layout.optInt("menuwidth", 200);
			menuWidth = UI.dpToPx(context, menuWidth);
		} else {
			menuWidth = UI.dpToPx(context, 200);
		}
	}

	@Override
	public void apply(View view, ViewGroup.LayoutParams params, Theme theme) {
		super.apply(view, params, theme);
		// The base attributes are applied before the type check. A view that is not a MenuAnchor
		// raises a RuntimeException.
		if (!(view instanceof MenuAnchor)) {
			throw new RuntimeException("Can not apply " + MenuAnchorViewAttributes.class.getSimpleName() + " to " + view.getClass().getSimpleName());
		}
		((MenuAnchor) view).setMenuWidth(menuWidth);
	}

}
