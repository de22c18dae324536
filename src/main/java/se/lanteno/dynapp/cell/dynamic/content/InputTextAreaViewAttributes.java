/*
 * Configures an EditText as a multi-line text area. It reuses the shared text styling from
 * TextViewAttributes, swaps in an alignment rule without vertical centering, and can lock the
 * field against input when the config sets editable to false.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;

import se.lanteno.dynapp.Theme;

/**
 * View attributes for multi-line input text areas.
 */
public class InputTextAreaViewAttributes extends TextViewAttributes {

    private final boolean editable;

    public InputTextAreaViewAttributes(Context context, JSONObject config) {
        super(context, config);
        editable = config.optBoolean("editable", true);
    }

    /**
     * Called from the TextViewAttributes constructor before editable is assigned, so it reads only
     * its argument. The result has no vertical bits, and any value other than center or right,
     * including a missing one, gives LEFT.
     */
    @Override
    protected int getGravity(JSONObject element) {
        int gravity = Gravity.LEFT;
        String align = element.optString("alignment", null);
        if ("center".equals(align)) {
            gravity = Gravity.CENTER_HORIZONTAL;
        } else if ("right".equals(align)) {
            gravity = Gravity.RIGHT;
        }
        return gravity;
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams layoutParams, Theme theme) {
        super.apply(view, layoutParams, theme);

        if(!(view instanceof EditText)) {
            throw new RuntimeException("Trying to apply " + getClass().getSimpleName() + " to " + view);
        }

        EditText editText = (EditText) view;
        if (!editable) {
            editText.setInputType(InputType.TYPE_NULL);
            editText.setFocusable(false);
        }

        // This comes last because TextView.setInputType turns on single-line mode for types
        // without the multi-line flag, such as the TYPE_NULL set above.
        editText.setSingleLine(false);
    }

}
