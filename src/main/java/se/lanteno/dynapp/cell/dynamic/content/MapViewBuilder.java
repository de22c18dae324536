/*
 * Creates a MapView, applies MapViewAttributes with the shared Theme instance, and returns the
 * view without attaching any event emitter.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.cell.dynamic.CellBuilder;
import se.lanteno.dynapp.cell.dynamic.ViewBuilder;

public class MapViewBuilder implements ViewBuilder {

    @Override
    public View createView(CellBuilder cell, Context context, JSONObject config, ViewGroup parentView, ViewGroup.LayoutParams layoutParams, int childViewIndex) {
        MapView map = new MapView(context);

        // apply registers the attributes as the view's listener before the view is returned. This
        // is therefore before the view can be attached and add its map fragment.
        new MapViewAttributes(context, config).apply(map, layoutParams, ThemeBuilder.getInstance(context));

        return map;
    }

}
