/*
 * Builder for linear groups. It creates a LinearLayout, parses the group's attributes as
 * LinearViewAttributes and each child's placement as LinearChildAttributes, and leaves the build
 * order to GroupViewHelper.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.json.JSONObject;

import se.lanteno.dynapp.cell.dynamic.CellBuilder;
import se.lanteno.dynapp.cell.dynamic.InvalidCellConfigurationException;
import se.lanteno.dynapp.cell.dynamic.ViewBuilder;

public class LinearViewBuilder implements ViewBuilder, GroupViewBuilder {

	@Override
	public View createView(CellBuilder controller, Context context,
			JSONObject data, ViewGroup parent, ViewGroup.LayoutParams params, int depth) throws InvalidCellConfigurationException {
		// The helper calls back into this builder's three factory methods: group attributes, then
		// the view group, then child attributes once per subview.
		return GroupViewHelper.createAndPopulateGroup(controller, this, context, data, params, depth);
	}

	@Override
	public ViewGroup createViewGroup(Context context, GroupViewAttributes attributes) {
		// The attributes are not used here; the orientation is set later, when
		// LinearViewAttributes.apply runs.
		return new LinearLayout(context);
	}

	@Override
	public LinearViewAttributes createGroupAttributes(Context context, JSONObject data) {
		return new LinearViewAttributes(context, data);
	}

	@Override
	public ChildAttributes createChildAttributes(Context context, JSONObject child) {
		return new LinearChildAttributes(context, child);
	}

}
