/*
 * Builds a frame-based menu anchor group from JSON, placing its children with
 * ContextMenuChildAttributes. When the JSON defines no children, a tinted default menu icon is
 * added, so the group is never left empty.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.cell.dynamic.CellBuilder;
import se.lanteno.dynapp.cell.dynamic.InvalidCellConfigurationException;
import se.lanteno.dynapp.cell.dynamic.ViewBuilder;

public class MenuAnchorViewBuilder implements ViewBuilder, GroupViewBuilder {

	@Override
	public View createView(CellBuilder controller, Context context, JSONObject data, ViewGroup parent, ViewGroup.LayoutParams params, int depth) throws InvalidCellConfigurationException {
		GroupViewAttributes attributes = createGroupAttributes(context, data);
		MenuAnchorViewGroup view = createViewGroup(context, attributes);
		// The attributes, including the menu width, are applied before the children are added.
		attributes.apply(view, params, ThemeBuilder.getInstance(context));
		GroupViewHelper.addSubviews(controller, this, attributes.getSubviews(), view, depth);
		// The children go directly into the group, so the group's own child count tells whether
		// any were defined.
		if (view.getChildCount() == 0) {
			view.addDefaultMenuAnchor(ThemeBuilder.getInstance(context), attributes.getTheme());
		}
		return view;
	}

	@Override
	public MenuAnchorViewGroup createViewGroup(Context context,
			GroupViewAttributes attributes) {
		// The attributes are not used here; the menu width arrives later, through
		// MenuAnchorViewAttributes.apply.
		return new MenuAnchorViewGroup(context);
	}

	@Override
	public GroupViewAttributes createGroupAttributes(Context context,
			JSONObject data) {
		return new MenuAnchorViewAttributes(context, data);
	}

	@Override
	public ChildAttributes createChildAttributes(Context context,
			JSONObject child) {
		return new ContextMenuChildAttributes(context, child);
	}

}
