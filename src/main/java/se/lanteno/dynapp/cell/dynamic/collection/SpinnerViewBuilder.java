/*
 * Creates a DynappSpinnerView, applies the cell's common view attributes with the app's theme
 * instance, and attaches a SpinnerEventEmitter through a ViewEventEmitterWrapper. The emitter is
 * given the cell index so its events can be tied to this cell's position.
 */
package se.lanteno.dynapp.cell.dynamic.collection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.cell.dynamic.CellBuilder;
import se.lanteno.dynapp.cell.dynamic.ViewAttributes;
import se.lanteno.dynapp.cell.dynamic.ViewBuilder;
import se.lanteno.dynapp.cell.dynamic.ViewEventEmitterWrapper;
import se.lanteno.dynapp.event.view.SpinnerEventEmitter;

public class SpinnerViewBuilder implements ViewBuilder {

    @Override
    public View createView(
            CellBuilder cellBuilder,
            Context context,
            JSONObject cellConfiguration,
            ViewGroup parent,
            ViewGroup.LayoutParams layoutParams,
            int index
    ) {
        // Create spinner
        DynappSpinnerView spinner = new DynappSpinnerView(context);

        // Apply scalar and common view properties
        ViewAttributes scalarAttributes = new SpinnerViewAttributes(context, cellConfiguration);
        // The layout params are not set on the spinner here; they are handed to apply together
        // with the theme.
        scalarAttributes.apply(spinner, layoutParams, ThemeBuilder.getInstance(context));

        // Apply view events
        final SpinnerEventEmitter spinnerEventEmitter = new SpinnerEventEmitter(spinner, index);
        // The wrapper attaches the emitter to the spinner it was just constructed with.
        new ViewEventEmitterWrapper(spinnerEventEmitter).attach(spinner);

        return spinner;
    }
}
