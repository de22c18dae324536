/*
 * Shared build path for group views. The builder supplies the attributes parser, the concrete
 * ViewGroup and each child's placement attributes, while this helper applies the attributes and
 * fills the group. Each child description is first turned into layout params and then passed back
 * to the CellBuilder, which creates the child view. Nesting therefore recurses through the
 * controller, carrying the given depth.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.cell.dynamic.CellBuilder;
import se.lanteno.dynapp.cell.dynamic.InvalidCellConfigurationException;
import se.lanteno.dynapp.util.JSONUtil;

public class GroupViewHelper {

	public static View createAndPopulateGroup(CellBuilder controller, GroupViewBuilder builder, Context context, JSONObject data, ViewGroup.LayoutParams params, int depth) throws InvalidCellConfigurationException {

		GroupViewAttributes attributes = builder.createGroupAttributes(context, data);
		ViewGroup view = builder.createViewGroup(context, attributes);
		// The attributes are applied to the group before any child is added.
		attributes.apply(view, params, ThemeBuilder.getInstance(context));

		addSubviews(controller, builder, attributes.getSubviews(), view, depth);

		return view;
	}

	public static void addSubviews(CellBuilder controller, GroupViewBuilder builder, JSONArray subviews, ViewGroup view, int depth) throws InvalidCellConfigurationException {
		try {
			// Children are added in array order, so later entries come after earlier ones in the
			// group.
			for (int i = 0; i < subviews.length(); i++) {
				JSONObject subview = subviews.getJSONObject(i);
				ViewGroup.LayoutParams popParams = createChildParams(view.getContext(), builder, subview);
				// The same params object goes to the controller and to addView, so the child view
				// and its placement see one instance.
				View add = controller.createView(view.getContext(), subview, view, popParams, depth);
				view.addView(add, popParams);
			}
		} catch (JSONException e) {
			throw new InvalidCellConfigurationException("Could not read subview configuration", e);
		}
	}

	public static ViewGroup.LayoutParams createChildParams(Context context, GroupViewBuilder builder, JSONObject view) {
		JSONObject androidData = view.optJSONObject("android");
		if (androidData != null) {
			// When the child has a nested android object, JSONUtil.merge combines it with the
			// description before the placement is parsed.
			view = JSONUtil.merge(androidData, view);
		}
		return builder.createChildAttributes(context, view).createLayoutParams(context);
	}

}
