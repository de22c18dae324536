/*
 * An empty view used as vertical space in a form: configure sets its height from the
 * configuration's height in dp, and it has no value, always validates and ignores theming.
 */
package se.lanteno.dynapp.view.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.json.JSONObject;

import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.content.Content;

public class SpaceField extends View implements Field {

    public SpaceField(Context context) {
        super(context);
    }

    public SpaceField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpaceField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setValue(String value) {

    }

    @Override
    public void configure(FormHelper formHelper, FormHandler formHandler, JSONObject configuration, Content content) {
        int height = configuration.optInt("height", 0);

        // Needs layout params that are already set, for example by adding the view to a parent,
        // since getLayoutParams is dereferenced; a missing height gives 0 px.
        getLayoutParams().height = UI.dpToPx(getContext(), height);
    }

    @Override
    public void theme(Theme theme) {

    }
}
