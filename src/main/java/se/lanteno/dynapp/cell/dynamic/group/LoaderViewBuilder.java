/*
 * Builds a LoaderViewGroup from JSON and fills its three stacked containers with the regular,
 * loading and error child lists. The children go into the inner containers, not the group itself,
 * so this builder runs the steps itself instead of using createAndPopulateGroup. All three lists
 * use LoaderChildAttributes for placement.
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

public class LoaderViewBuilder implements ViewBuilder, GroupViewBuilder {

	@Override
	public View createView(CellBuilder controller, Context context, JSONObject data, ViewGroup parent, ViewGroup.LayoutParams params, int depth) throws InvalidCellConfigurationException {
		LoaderViewAttributes attributes = createGroupAttributes(context, data);
		LoaderViewGroup view = createViewGroup(context, attributes);
		// The attributes are applied to the outer group before its containers are filled.
		attributes.apply(view, params, ThemeBuilder.getInstance(context));
		// Each list goes into its own container, and the depth is passed on unchanged.
		GroupViewHelper.addSubviews(controller, this, attributes.getSubviews(), view.getSubviewContainer(), depth);
		GroupViewHelper.addSubviews(controller, this, attributes.getLoadingsubviews(), view.getLoadingContainer(), depth);
		GroupViewHelper.addSubviews(controller, this, attributes.getErrorsubviews(), view.getErrorContainer(), depth);
		// A default progress bar is added only when the JSON gave no loading subviews, so custom
		// loading content replaces the spinner.
		if (view.getLoadingContainer().getChildCount() == 0) {
			view.createProgressView(ThemeBuilder.getInstance(context), attributes.getTheme());
		}
		return view;
	}

	@Override
	public LoaderViewGroup createViewGroup(Context context, GroupViewAttributes attributes) {
		return new LoaderViewGroup(context);
	}

	@Override
	public LoaderViewAttributes createGroupAttributes(Context context, JSONObject data) {
		return new LoaderViewAttributes(context, data);
	}

	@Override
	public ChildAttributes createChildAttributes(Context context, JSONObject child) {
		return new LoaderChildAttributes(context, child);
	}

}
