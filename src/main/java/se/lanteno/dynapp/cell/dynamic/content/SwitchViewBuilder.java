/*
 * Creates a switch widget, styles it through SwitchViewAttributes with the shared Theme instance,
 * and attaches a SwitchEventEmitter, carrying the child index, through the wrapper before
 * returning it.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.support.v7.widget.gr;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.cell.dynamic.CellBuilder;
import se.lanteno.dynapp.cell.dynamic.ViewBuilder;
import se.lanteno.dynapp.cell.dynamic.ViewEventEmitterWrapper;
import se.lanteno.dynapp.event.view.SwitchEventEmitter;

public class SwitchViewBuilder implements ViewBuilder {

    @Override
    public View createView(CellBuilder cell, Context context, JSONObject config, ViewGroup parentView, ViewGroup.LayoutParams layoutParams, int childViewIndex) {
        gr theSwitch = new gr(context);

        SwitchViewAttributes attr = new SwitchViewAttributes(context, config);
        attr.apply(theSwitch, layoutParams, ThemeBuilder.getInstance(context));

        // Attributes are applied before the emitter is attached, so styling runs while no emitter
        // is on the view.
        ViewEventEmitterWrapper vew = new ViewEventEmitterWrapper(new SwitchEventEmitter(theSwitch, childViewIndex));
        vew.attach(theSwitch);
        return theSwitch;
    }

}
