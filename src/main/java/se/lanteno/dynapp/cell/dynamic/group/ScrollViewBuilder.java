/*
 * Builds scrolling group views from a JSON cell configuration. createView hands the work to
 * GroupViewHelper.createAndPopulateGroup and passes this builder along with it. The helper can
 * then obtain group attributes, the container and per-child attributes from the three methods
 * below. The kind of scroll container depends on the orientation held in ScrollViewAttributes, so
 * createGroupAttributes must supply that type for createViewGroup to succeed.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import org.json.JSONObject;

import se.lanteno.dynapp.cell.dynamic.CellBuilder;
import se.lanteno.dynapp.cell.dynamic.InvalidCellConfigurationException;
import se.lanteno.dynapp.cell.dynamic.ViewBuilder;

public class ScrollViewBuilder implements ViewBuilder, GroupViewBuilder {

    @Override
    public View createView(CellBuilder cellBuilder, Context context, JSONObject configuration, ViewGroup parent,
                           ViewGroup.LayoutParams layoutParams, int position) throws InvalidCellConfigurationException {
        return GroupViewHelper.createAndPopulateGroup(cellBuilder, this, context, configuration, layoutParams, position);
    }

    @Override
    public ViewGroup createViewGroup(Context context, GroupViewAttributes attributes) throws InvalidCellConfigurationException {
        // Only ScrollViewAttributes carries an orientation. Any other attributes type, and null
        // (instanceof is false for null), falls through to the exception below.
        if (attributes instanceof ScrollViewAttributes) {
            ScrollViewAttributes scrollAttributes = (ScrollViewAttributes) attributes;
            final ViewGroup view;

            // Horizontal orientation gets a HorizontalScrollView, and every other value gets a
            // NestedScrollView.
            if (scrollAttributes.getOrientation() == LinearLayout.HORIZONTAL) {
                view = new HorizontalScrollView(context);
            } else {
                view = new NestedScrollView(context);
            }

            // With clipping to padding turned off, children can draw into the padding area while
            // scrolling instead of being cut off at the padding edge.
            view.setClipToPadding(false);

            return view;
        }

        throw new InvalidCellConfigurationException("Can not apply attributes: " + attributes);
    }

    @Override
    public GroupViewAttributes createGroupAttributes(Context context, JSONObject configuration) throws InvalidCellConfigurationException {
        return new ScrollViewAttributes(context, configuration);
    }

    @Override
    public ChildAttributes createChildAttributes(Context applicationContext, JSONObject configuration) {
        return new ScrollChildAttributes(applicationContext, configuration);
    }
}
