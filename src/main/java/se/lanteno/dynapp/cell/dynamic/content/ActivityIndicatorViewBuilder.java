/*
 * Creates an a_2 view, sets the given layout params on it, and applies
 * ActivityIndicatorViewAttributes with the app's theme instance. No event emitter is attached,
 * unlike the spinner and check box builders.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.h.a.a_2;

import org.json.JSONObject;

import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.cell.dynamic.CellBuilder;
import se.lanteno.dynapp.cell.dynamic.ViewBuilder;

public class ActivityIndicatorViewBuilder implements ViewBuilder {
    @Override
    public View createView(CellBuilder cellBuilder, Context context, JSONObject cellConfiguration, ViewGroup parent, ViewGroup.LayoutParams layoutParams, int index) {
        a_2 indicator = new a_2(context);
        // The params are set directly here and also passed to apply below.
        indicator.setLayoutParams(layoutParams);

        // Apply scalar and common view properties
        ActivityIndicatorViewAttributes attributes;
        attributes = new ActivityIndicatorViewAttributes(context, cellConfiguration);
        attributes.apply(indicator, layoutParams, ThemeBuilder.getInstance(context));

        return indicator;
    }
}
