/*
 * Builds a radio button. It styles the button through RadioButtonViewAttributes and assigns it to
 * the config's group, which defaults to "default". It then starts a RadioButtonEventEmitter,
 * attaches it through the wrapper, and finally toggles the button on when the config's default
 * flag is true.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.cell.dynamic.CellBuilder;
import se.lanteno.dynapp.cell.dynamic.ViewBuilder;
import se.lanteno.dynapp.cell.dynamic.ViewEventEmitterWrapper;
import se.lanteno.dynapp.event.view.RadioButtonEventEmitter;

public class RadioButtonViewBuilder implements ViewBuilder {

    @Override
    public View createView(CellBuilder cell, Context context, JSONObject config, ViewGroup parentView, ViewGroup.LayoutParams layoutParams, int childViewIndex) {
        DynappRadioButton radio = new DynappRadioButton(context);

        new RadioButtonViewAttributes(context, config).apply(radio, layoutParams, ThemeBuilder.getInstance(context));
        radio.setGroup(config.optString("group", "default"));

        RadioButtonEventEmitter emitter = new RadioButtonEventEmitter(radio, childViewIndex);
        emitter.start();
        ViewEventEmitterWrapper eventEmitter = new ViewEventEmitterWrapper(emitter);
        eventEmitter.attach(radio);

        // Toggling comes after the emitter is started and attached, so the initial selection
        // happens with the emitter already in place.
        if (config.optBoolean("default", false)) {
            radio.toggle();
        }

        return radio;
    }

}
