/*
 * Builds a vertical parallax scroll group through GroupViewHelper. The group's attributes are
 * parsed as ScrollViewAttributes, which allow at most one subview, and the child's placement as
 * ScrollChildAttributes. createViewGroup checks the attribute type and the orientation before it
 * creates the view.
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
import se.lanteno.dynapp.parallax.ParallaxScrollView;

public class ParallaxScrollViewBuilder implements ViewBuilder, GroupViewBuilder {

	@Override
	public ViewGroup createViewGroup(Context context,
			GroupViewAttributes attributes) throws InvalidCellConfigurationException {
		// The helper passes whatever createGroupAttributes returned, and that is always a
		// ScrollViewAttributes here.
		if (!(attributes instanceof ScrollViewAttributes)) {
			throw new InvalidCellConfigurationException("Can not apply attributes: " + attributes);
		}
		int orientation = ((ScrollViewAttributes) attributes).getOrientation();
		// ScrollViewAttributes defaults to vertical, so only an explicit "horizontal" reaches this
		// branch.
		if (orientation == LinearLayout.HORIZONTAL) {
			// Horizontal scrolling is not supported
			return null;
		}
		return new ParallaxScrollView(context);
	}

	@Override
	public GroupViewAttributes createGroupAttributes(Context context,
			JSONObject data) throws InvalidCellConfigurationException {
		return new ScrollViewAttributes(context, data);
	}

	@Override
	public ChildAttributes createChildAttributes(Context context,
			JSONObject child) {
		return new ScrollChildAttributes(context, child);
	}

	@Override
	public View createView(CellBuilder controller, Context context,
			JSONObject data, ViewGroup parent, ViewGroup.LayoutParams params, int depth) throws InvalidCellConfigurationException {
		return GroupViewHelper.createAndPopulateGroup(controller, this, context, data, params, depth);
	}

}
