/*
 * Writes a resolved source value into a CompoundButton. The binding's view attribute "value" sets
 * the checked state and "label" sets the text. Any view that is not a CompoundButton is rejected
 * with a RuntimeException naming the binder and the view. bind always returns null.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import org.json.JSONObject;

import se.lanteno.dynapp.Binding;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.content.Content;

public class CompoundButtonViewBinder implements ViewBinder {

    @Override
    public String bind(Context context, ContentBinder binder, View view, Binding binding, Content content) {
        if(!(view instanceof CompoundButton)) {
            throw new RuntimeException(
                    "Trying to bind using " + getClass().getSimpleName() +
                    " on " + view);
        }

        JSONObject source = binding.getSource();
        if(source != null) {
            String value = ValueResolver.getValue(context, source, content);
            // A null resolved value leaves the button untouched.
            if(value != null) {
                setAttribute((CompoundButton) view,
                        binding.getViewAttribute(),
                        value);
            }
        }
        return null;
    }

    private static void setAttribute(CompoundButton view, String attribute, String value) {
        // Only the exact string "true" checks the button; "TRUE", "1" or "yes" uncheck it.
        // Attributes other than "value" and "label" are ignored.
        if("value".equals(attribute)) {
            view.setChecked("true".equals(value));
        }
        if("label".equals(attribute)) {
            view.setText(value);
        }
    }
}
