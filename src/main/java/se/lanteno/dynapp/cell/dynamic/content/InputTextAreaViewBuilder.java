/*
 * Builds a multi-line input view: a new EditText with a null background is styled through
 * InputTextAreaViewAttributes and the shared Theme instance, then gets an InputTextEventEmitter,
 * carrying its child index, attached through the wrapper before it is returned.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;

import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.cell.dynamic.CellBuilder;
import se.lanteno.dynapp.cell.dynamic.ViewAttributes;
import se.lanteno.dynapp.cell.dynamic.ViewBuilder;
import se.lanteno.dynapp.cell.dynamic.ViewEventEmitterWrapper;
import se.lanteno.dynapp.event.view.InputTextEventEmitter;

public class InputTextAreaViewBuilder implements ViewBuilder {

    @Override
    public View createView(CellBuilder cell, Context context, JSONObject config, ViewGroup parentView, ViewGroup.LayoutParams layoutParams, int childViewIndex) {
        EditText editText = new EditText(context);
        UI.setBackground(editText, null);

        ViewAttributes attributes = new InputTextAreaViewAttributes(context, config);
        Theme theme = ThemeBuilder.getInstance(context);
        attributes.apply(editText, layoutParams, theme);

        // Attributes are applied before the emitter is attached, so all styling steps run while no
        // emitter is on the view.
        ViewEventEmitterWrapper eventEmitter = new ViewEventEmitterWrapper(new InputTextEventEmitter(editText, childViewIndex));
        eventEmitter.attach(editText);
        return editText;
    }

}
