/*
 * Creates an al view, applies CheckBoxViewAttributes with the app's theme instance, and then
 * attaches a CheckBoxEventEmitter through a ViewEventEmitterWrapper. The emitter receives the cell
 * index so its events can be tied to this cell. The layout params are passed to apply rather than
 * set on the view here.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.support.v7.widget.al;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.cell.dynamic.CellBuilder;
import se.lanteno.dynapp.cell.dynamic.ViewAttributes;
import se.lanteno.dynapp.cell.dynamic.ViewBuilder;
import se.lanteno.dynapp.cell.dynamic.ViewEventEmitterWrapper;
import se.lanteno.dynapp.event.view.CheckBoxEventEmitter;

public class CheckBoxViewBuilder implements ViewBuilder {

    @Override
    public View createView(
            CellBuilder cellBuilder,
            Context context,
            JSONObject cellConfiguration,
            ViewGroup parent,
            ViewGroup.LayoutParams layoutParams,
            int index
    ) {
        // Create check box
        al checkBox = new al(context);
        // Apply scalar and common view properties
        ViewAttributes scalarAttributes = new CheckBoxViewAttributes(context, cellConfiguration);
        scalarAttributes.apply(checkBox, layoutParams, ThemeBuilder.getInstance(context));

        // The index passed in ties this emitter's events to the cell's position.
        final CheckBoxEventEmitter checkBoxEventEmitter = new CheckBoxEventEmitter(checkBox, index);
        new ViewEventEmitterWrapper(checkBoxEventEmitter).attach(checkBox);

        return checkBox;
    }
}
