/*
 * Builds stack groups, in which children are laid out in a single FrameLayout. createView
 * delegates to GroupViewHelper.createAndPopulateGroup and passes this builder. The builder
 * supplies StackViewAttributes for the group, a FrameLayout container and StackChildAttributes for
 * each child.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;

import se.lanteno.dynapp.cell.dynamic.CellBuilder;
import se.lanteno.dynapp.cell.dynamic.InvalidCellConfigurationException;
import se.lanteno.dynapp.cell.dynamic.ViewBuilder;

public class StackViewBuilder implements ViewBuilder, GroupViewBuilder{
    @Override
    public View createView(CellBuilder cellBuilder, Context context, JSONObject configuration, ViewGroup parent,
                           ViewGroup.LayoutParams layoutParams, int position) throws InvalidCellConfigurationException {
        return GroupViewHelper.createAndPopulateGroup(cellBuilder, this, context, configuration, layoutParams, position);
    }

    @Override
    public ViewGroup createViewGroup(Context context, GroupViewAttributes attributes)  {
        final ViewGroup view = new FrameLayout(context);
        return view;
    }

    @Override
    public StackViewAttributes createGroupAttributes(Context context, JSONObject configuration)  {
        return new StackViewAttributes(context, configuration);
    }

    @Override
    public ChildAttributes createChildAttributes(Context applicationContext, JSONObject configuration) {
        return new StackChildAttributes(applicationContext, configuration);
    }
}
